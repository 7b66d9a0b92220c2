package com.welrerio.search.util;

/**
 * Represent metadata of a Mime type.
 * 
 * Examples:
 * <ul>
 * <li>new Mime("text/plain", "Text file") => text file</li>
 * <li>new Mime("application/msword", "MS Word file") => word file</li>
 * <li>new Mime("image/*", "Image Files") => image file, group represent</li>
 * </ul>
 * 
 * 
 */
public class Mime {
    public String mime;

    public String description;

    public String packageName;

    public Mime(String mime, String description) {
        this(mime, description, null);
    }

    public Mime(String mime, String description, String packageName) {
        // Mime and description must not be null; packageName may be.
        SearchAssert.assertNotNull(mime, description);

        this.mime = mime;
        this.description = description;
        this.packageName = packageName;
    }

    /**
     * Equality compares the mime string only, so description and package are ignored, and so
     * does hashCode.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Mime)) {
            return false;
        } else {
            Mime that = (Mime) obj;
            return this.mime.equals(that.mime);
        }
    }

    public int hashCode() {
        return mime.hashCode();
    }
}
