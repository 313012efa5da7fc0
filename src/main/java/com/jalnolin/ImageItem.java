/*
 * Mutable holder that pairs a Bitmap with a title and a position, readable through public fields
 * or the matching getters and setters; it declares Serializable.
 */
package com.jalnolin;

import android.graphics.Bitmap;

import java.io.Serializable;

/*******************************************************
* ImageItem.java
* 
*           To Combine Image and title 
********************************************************/
public class ImageItem implements Serializable {

	public Bitmap image;
	public String title;
	public int position;

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public int getPosition() {
		return position;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
