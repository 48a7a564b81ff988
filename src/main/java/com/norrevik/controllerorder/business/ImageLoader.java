/*
 * Wraps Fresco to show images in SimpleDraweeView widgets: building an instance initializes Fresco
 * with downsampling enabled, and the two load methods point a view at a drawable resource or at a
 * remote URL. Both catch their own failures and print the stack trace, and the URL method also
 * clears the view.
 */
package com.norrevik.controllerorder.business;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norrevik.controllerorder.util.Logger;

public class ImageLoader {

	/**
	 * Fresco has to be initialized before drawee views load images, so an instance must exist
	 * before either load method is used.
	 */
	public ImageLoader(Context context) {
		com.facebook.imagepipeline.core.ImagePipelineConfig config =
				com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(context)
						.setDownsampleEnabled(true)
						.build();
		com.facebook.drawee.backends.pipeline.Fresco.initialize(context,
				config);
	}

	public void loadResourceImage(int imgId, SimpleDraweeView imageView) {
		try {
			// Builds a "res" scheme URI whose path is the resource id, the form Fresco reads as a
			// local resource.
			Uri uri = new Uri.Builder()
					.scheme("res")
					.path(String.valueOf(imgId))
					.build();

			Logger.log("ImageLoaderBussiness", "Image " + imgId);
			imageView.setImageURI(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadUrlImage(String imgUrl, SimpleDraweeView imageView) {
		try {
			// A null URL, or one without "http" anywhere in it, clears the view instead of
			// loading.
			if (imgUrl == null || !imgUrl.contains("http")) {
				imageView.setImageURI("");
				return;
			}
			// The trimmed URL gets "?width=150" appended, and the request also asks Fresco to
			// decode at 150x150.
			Uri uri = Uri.parse(imgUrl.trim() + "?width=150");
			com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri)
					.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(150, 150))
					.build();
			PipelineDraweeControllerBuilder
					controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
					.setOldController(imageView.getController());
			controllerBuilder.setImageRequest(request);
			imageView.setController(controllerBuilder.build());

		} catch (Exception e) {
			e.printStackTrace();
			imageView.setImageURI("");
		}
	}
}
