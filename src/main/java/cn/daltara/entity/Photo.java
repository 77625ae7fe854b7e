/*
 * Pairs an int id with a Bitmap. The no-argument constructor leaves id at 0 and the bitmap null.
 */
package cn.daltara.entity;

import android.graphics.Bitmap;

public class Photo {
	private int id;
	private Bitmap photo;

	public Photo() {
	}

	public Photo(int id, Bitmap photo) {
		this.id = id;
		this.photo = photo;
	}

	public int getId() {
		return id;
	}

	public Bitmap getPhoto() {
		return photo;
	}
}
