/*
 * Static facade over ImageWriter: four calls pass straight to ImageWriterBase, while the overload
 * taking a format picks an implementation by API level.
 */
package com.jalnolin;

import android.media.Image;
import android.media.ImageWriter;
import android.os.Build;
import android.view.Surface;

public final class ImageWriterCompat
{
	public static Image dequeueInputImage(ImageWriter iw)
	{
		return ImageWriterBase.dequeueInputImage(iw);
	}
	
	public static void close(ImageWriter iw)
	{
		ImageWriterBase.close(iw);
	}
	
	public static ImageWriter newInstance(Surface surface, int maxImages)
	{
		return ImageWriterBase.newInstance(surface, maxImages);
	}
	
	public static void queueInputImage(ImageWriter iw, Image img)
	{
		ImageWriterBase.queueInputImage(iw, img);
	}
	
	public static ImageWriter newInstance(Surface surface, int maxImages, int format)
	{
		// ImageWriter creation with an explicit format exists from API 29. Older devices go
		// through ImageWriterLegacy.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			return ImageWriterApi29.newInstance(surface, maxImages, format);
		}
		return ImageWriterLegacy.newInstance(surface, maxImages, format);
	}
}
