/*
 * Shows a list of GalleryItem images in a RecyclerView, each row an ImageView with a spinner over
 * it. onCreateViewHolder inflates a row into a ThumbnailViewHolder, and onBindViewHolder looks up
 * the item by position and has Glide load its URL into the row, hiding the spinner once the load
 * ends either way. RecyclerItemClickListener is added to a RecyclerView on its own and turns raw
 * touches into click and long-click callbacks that carry the touched row and its adapter position.
 */
package britetia.goldentemplephotos;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.List;

public class RandomWallpaperAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<GalleryItem> items;

    public RandomWallpaperAdapter(Context context, List<GalleryItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbnailViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ThumbnailViewHolder
        // instances, whatever the view type.
        bindThumbnail((ThumbnailViewHolder) holder, position);
    }

    public ThumbnailViewHolder createThumbnailViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.random_mobile_wallpaper_layout, parent, false);

        return new ThumbnailViewHolder(view);
    }

    public void bindThumbnail(final ThumbnailViewHolder holder, int position){

        GalleryItem item = items.get(position);

        // A reused row shows its spinner again while the new image loads.
        holder.loadingView.setVisibility(View.VISIBLE);
        // Caching ALL on disk keeps both the downloaded source and the resized result, so a row
        // scrolled back into view can be filled again without another download.
        Glide.with(context).load(item.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.loadingView.setVisibility(View.GONE);
                        // Returning false lets Glide go on and put the drawable into
                        // thumbnailView; returning true would leave the target untouched.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.loadingView.setVisibility(View.GONE);
                        // False again, so Glide still passes the failure on to the target.
                        return false;
                    }
                }).into(holder.thumbnailView);

    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnailView;
        public SpinKitView loadingView;

        public ThumbnailViewHolder(View view) {
            super(view);

            thumbnailView = view.findViewById(R.id.img_thumbnail);
            loadingView = view.findViewById(R.id.spin_kit);
        }
    }


    /**
     * RecyclerItemClickListener to handle click event on thumbnails.
     * */

    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener{

        private GestureDetector gestureDetector;
        private ImageAdapter.OnItemClickListener listener;


        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final ImageAdapter.OnItemClickListener listener) {

            this.listener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true when the
                    // finger lifts at the end of a tap, which is the signal onInterceptTouchEvent
                    // uses to fire a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come from the detector's own timer rather than from the
                    // intercept check, so the row is looked up here from where the press happened.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }


        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }


        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Because && stops at the first false, the detector only sees events that land on a
            // row while a listener is set. getChildAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) for a row that is being removed.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
            }
            // Returning false never takes over the gesture, so RecyclerView keeps scrolling
            // normally and the empty onTouchEvent below is never called.
            return false;
        }


        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    }
}
