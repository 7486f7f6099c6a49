/*
 * Stand-in for Fresco (image library), which is not present: its entry point. The configuration is kept; the
 * pipeline loads local images only (see PipelineDraweeController).
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {
	private static ImagePipelineConfig sConfig;
	private static ImagePipeline sImagePipeline = new ImagePipeline();

	public static void initialize(Context context) {
		initialize(context, ImagePipelineConfig.newBuilder(context).build());
	}

	public static void initialize(Context context, ImagePipelineConfig config) {
		sConfig = config;
		sImagePipeline = new ImagePipeline();
	}

	public static boolean hasBeenInitialized() {
		return sConfig != null;
	}

	public static ImagePipeline getImagePipeline() {
		return sImagePipeline;
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
