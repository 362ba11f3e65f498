/*
 * Serializable record with the same fields and accessors as GalleryItem: page and image URLs,
 * photo and category IDs and category name. Each is set one by one, and only the image URL can be
 * read back.
 */
package britetia.goldentemplephotos;

import java.io.Serializable;

public class ImageInfo implements Serializable {

   
    private String photoUrl;
    private String catName;
    private String imageUrl;
    private int photoId;
    private int catId;

   
    public String getImageUrl() {
        return imageUrl;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
