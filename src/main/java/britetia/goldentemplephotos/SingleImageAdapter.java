/*
 * Shows a list of ImageInfo images in a RecyclerView, each cell an ImageView with a spinner inside
 * a container that slides in from the left when bound. onCreateViewHolder inflates a cell into a
 * SingleImageViewHolder, and onBindViewHolder animates the cell and has Glide load the item's URL,
 * hiding the spinner when the load succeeds or fails. ItemClickListener and
 * SingleImageClickListener let a screen react to taps and long presses: the touch listener is
 * added to the RecyclerView and calls back with the touched view and its adapter position.
 */
package britetia.goldentemplephotos;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.List;

public class SingleImageAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ImageInfo> items;

    public SingleImageAdapter(Context context, List<ImageInfo> items){

        this.context = context;
        this.items = items;
    }


    /**
     * Runs the platform slide-in-left animation on the cell's container. It is called on every
     * bind, so recycled cells slide in again each time they scroll into view.
     */
    private void animateLayout(RelativeLayout layout, int position){
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        layout.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSingleImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
           // The cast holds because createSingleImageViewHolder is the only source of holders
           // here, for any view type.
           bindThumbnail((SingleImageViewHolder) holder, position);
    }

    public SingleImageViewHolder createSingleImageViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_image_thumbnail_layout, parent, false);

        return new SingleImageViewHolder(view);
    }

    public void bindThumbnail(final SingleImageViewHolder holder, int position){

        ImageInfo img = items.get(position);

        animateLayout(holder.container, position);

        // A reused cell shows its spinner again while the new image loads.
        holder.loadingView.setVisibility(View.VISIBLE);
        // Caching ALL on disk keeps both the original and the resized copies, so rebinding after
        // scrolling can reuse them.
        Glide.with(context).load(img.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.loadingView.setVisibility(View.GONE);
                        // False lets Glide still set the drawable on imageView after the spinner
                        // is hidden.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.loadingView.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.imageView);

    }


    public class SingleImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public SpinKitView loadingView;
        /**
         * Private, yet the adapter can still read it, since an outer class may access its inner
         * class's private members.
         */
        private RelativeLayout container;

        public SingleImageViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.thumbnail);
            loadingView = view.findViewById(R.id.spin_kit);
            container = view.findViewById(R.id.single_view_layout);

        }

    }


    /**
     *  Callbacks for clicks and long clicks on thumbnails.
     * */

    public interface ItemClickListener {

        /**
         * onItemClick receives taps and onItemLongClick receives long presses, each with the
         * touched cell and its adapter position, which may be RecyclerView.NO_POSITION for a cell
         * that is being removed.
         */
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }


    /**
     * SingleImageClickListener to handle click event on thumbnails.
     * */

    public static class SingleImageClickListener implements RecyclerView.OnItemTouchListener{

        private GestureDetector gestureDetector;
        private ItemClickListener listener;

        public SingleImageClickListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {

            this.listener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here is what makes the detector report a tap to
                    // onInterceptTouchEvent when the finger lifts. The detector does not call this
                    // after a long press, so a long press does not also count as a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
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
            // Events reach the detector only while they fall over a cell and a listener is set,
            // since the && checks stop at the first false.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
            }
            // False leaves scrolling to RecyclerView, and with no interception the onTouchEvent
            // below never runs.
            return false;
        }


        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    }
}
