/*
 * Shows a list of GalleryItem objects in a RecyclerView as thumbnails, each loaded by Glide from
 * its image URL, with a spinner visible until the load ends. onCreateViewHolder inflates a row and
 * wraps it in ImageViewHolder. onBindViewHolder hands the row to bindImage, which starts the load.
 * RecyclerItemClickListener is attached to the RecyclerView on its own. It turns taps and long
 * presses into OnItemClickListener calls with the adapter position of the row under the finger.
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

public class ImageAdapter extends RecyclerView.Adapter {

    private List<GalleryItem> items;
    private Context context;

    public ImageAdapter(Context context,List<GalleryItem> items){
        this.context = context;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inflates without attaching to the parent, since RecyclerView adds the row itself. The view
     * type is ignored, so every row has the same layout.
     */
    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_image_layout,parent,false);
        return new ImageViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createImageViewHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ImageViewHolder.
        bindImage((ImageViewHolder) viewHolder, position);
    }

    public void bindImage(final  ImageViewHolder holder, int position) {
        GalleryItem img = items.get(position);
        // A reused row shows its spinner again while the new image loads.
        holder.spinner.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(img.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                        boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.spinner.setVisibility(View.GONE);
                        // Returning false lets Glide go on and put the image into the thumbnail as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                        boolean isFirstResource) {
                        holder.spinner.setVisibility(View.GONE);
                        // Returning false leaves the failure to Glide's own handling. The spinner
                        // is still hidden, so a failed row does not spin forever.
                        return false;
                    }

                })
                .into(holder.thumbnail);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{

        public ImageView thumbnail;
        public SpinKitView spinner;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            spinner = itemView.findViewById(R.id.spin_kit);
        }
    }

    public static interface OnItemClickListener  {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Watches touches passing through the RecyclerView without consuming them, and reports taps
     * and long presses on a row.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true on tap-up makes gestureDetector.onTouchEvent return true for
                    // a single tap, which onInterceptTouchEvent uses as its click signal.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        // The position can be RecyclerView.NO_POSITION when the row is being
                        // removed or laid out again.
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because the checks short-circuit, the detector only sees events that land on a row
            // while a listener is set. A tap-up there triggers onItemClick.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never intercepts, so scrolling and the row's own views still get the
            // touch.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
