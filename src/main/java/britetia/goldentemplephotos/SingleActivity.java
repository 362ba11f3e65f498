/*
 * Shows the images of one category in a two-column grid. The category's title and id come from
 * intent extras. loadCategories fetches a JSON array through the shared Volley queue, rebuilds the
 * items list in place and notifies the adapter. Tapping a cell opens FullScreenActivity with the
 * whole list and the tapped position. The refresh action repeats the fetch.
 */
package britetia.goldentemplephotos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    private String logTag = MainActivity.class.getSimpleName();
    /**
     * The same list instance is handed to the adapter, so it must be cleared and filled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<ImageInfo> items;

    private SingleImageAdapter adapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private String categoryName;

    AppActions appActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //..Setup the Toolbar title
        categoryName = getIntent().getStringExtra("cname");
        getSupportActionBar().setTitle(categoryName);

        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progressBar2);

        items = new ArrayList<>();
        // The adapter receives the shared items list filled by loadCategories.
        adapter = new SingleImageAdapter(getApplicationContext(), items);

        //..Number of columns in recyclerView
        int gridSpan = 2;
        // The grid has two columns.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), gridSpan);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        a.a.a.a.a_2 mAdapter = new a.a.a.a.a_2(adapter);
        a.a.a.a.c alphaAdapter = new a.a.a.a.c(mAdapter);

        //..RecyclerView Adapter
        recyclerView.setAdapter(alphaAdapter);


        // The touch listener resolves taps to adapter positions; long presses do nothing.
        recyclerView.addOnItemTouchListener(new SingleImageAdapter.SingleImageClickListener(getApplicationContext(), recyclerView, new SingleImageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The full list is passed as a Serializable along with the tapped index and the
                // category title.
                Bundle args = new Bundle();
                args.putSerializable("images", items);
                args.putInt("position", position);
                args.putString("title", categoryName);

                Intent intent = new Intent(SingleActivity.this,FullScreenActivity.class);
                intent.putExtras(args);
                startActivity(intent);
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        loadCategories();

        //..AppActions instance
        appActions = new AppActions(this);
    }

    /**
     * The spinner stays visible until either the response listener or the error listener runs.
     */
    private void loadCategories() {
        progressBar.setVisibility(View.VISIBLE);

        // the category id passed in the extras selects the API call
        String catId = getIntent().getExtras().getString("catId");

        // The catId extra is appended to the category path, so the intent's extras must be
        // present.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://media.gallery-host.example/api/gallery/category/" + catId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(logTag, response.toString());

                        progressBar.setVisibility(View.INVISIBLE);
                        // Clearing first makes a refresh replace the list rather than append to
                        // it.
                        items.clear();
                        ImageInfo info;

                        // looping through each of the image for that category
                        for (int i = 0; i < response.length(); i++) {

                            // Each entry is parsed on its own; a bad entry is logged and skipped.
                            // For example, with 5 entries of which one lacks "photoid", 4 items
                            // are shown.
                            try {

                                JSONObject obj = response.getJSONObject(i);

                                info = new ImageInfo();
                                info.setCatId(obj.getInt("catid"));
                                info.setPhotoId(obj.getInt("photoid"));
                                info.setPhotoUrl(obj.getString("photourl"));
                                info.setCatName(obj.getString("catname"));
                                // The display URL is built from the image base path plus "caturl",
                                // while "photourl" is stored unchanged.
                                info.setImageUrl("http://media.gallery-host.example/images/" + obj.getString("caturl"));
                                items.add(info);

                            } catch (JSONException e) {
                                Log.e(logTag, "Json parsing error: " + e.getMessage());
                            }

                        }

                        // notifying the adapter about data changes, so that it will render
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the current list is left as it is and only the spinner is hidden.
                Log.e(logTag, "Error: " + error.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // The request goes through the queue kept by MySingleton; the response arrives on the main
        // thread.
        MySingleton.getInstance(this).addToRequestQueue(jsonArrayRequest);
    }

    //..Inflates the menu items
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_actionbar_menu, menu);
        return true;

    }

    //..Defines what we do with these menu items when they're clicked
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the button click by taking the user back
            case android.R.id.home:
                // The up arrow closes this screen with a slide animation.
                overridePendingTransition(R.anim.slide_to_left, R.anim.slide_from_right);
                finish();

                return true;

            case R.id.single_rate:
                appActions.rateApp(this);
                return true;

            case R.id.single_about:
                // About only shows a short toast here.
                Toast.makeText(this, "About", Toast.LENGTH_SHORT).show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Starts the same fetch again and tells the user with a toast.
     */
    public void refresh(View view) {
        loadCategories();
        Toast.makeText(this, R.string.refresh, Toast.LENGTH_SHORT).show();

    }

}
