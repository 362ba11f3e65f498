package britetia.goldentemplephotos;

import java.io.Serializable;

/**
 * Serializable record for one gallery entry, with the same fields as ImageInfo. Only imageUrl has
 * a getter; ImageAdapter reads it.
 */
public class GalleryItem implements Serializable {


    private String mediaId;
    private String title;
    private String imageUrl;
    private int durationSeconds;
    private int thumbnailResId;


    public String getImageUrl() {
        return imageUrl;
    }

    public void setThumbnailResId(int thumbnailResId) {
        this.thumbnailResId = thumbnailResId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
