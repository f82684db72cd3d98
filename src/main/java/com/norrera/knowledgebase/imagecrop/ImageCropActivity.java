/*
 * Obtains one picture from the camera or a content picker, then crops and saves it. onCreate
 * launches the chosen source once, and onActivityResult turns the returned picture into a Uri and
 * calls crop. crop decodes the picture twice through decode, first for its bounds and then as a
 * downsampled bitmap. It cuts out the centred square, scales it to 300 by 300 and writes
 * profile.jpg to the app's files directory. cameraFile, in the cache under RegisterFragment's temp
 * name, links the camera request to its result.
 */
package com.norrera.knowledgebase.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.norrera.knowledgebase.fragment.RegisterFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extra "ACTION": "action-camera" takes a picture, anything else ("action-gallery") picks one.
 * The centred square of the picture is scaled to SIZE and saved as a JPEG; its path goes back
 * in the String extra "image-path" with RESULT_OK. Backing out gives RESULT_CANCELED.
 */
public class ImageCropActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int SIZE = 300;

	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recomputed on every create, including after recreation, because onActivityResult reads
		// it for camera results.
		cameraFile = new File(getCacheDir(), RegisterFragment.TEMP_PHOTO_FILE_NAME);
		// A recreated activity is already waiting for a result, so the camera or picker is not
		// launched a second time.
		if (savedInstanceState != null)
			return;

		if ("action-camera".equals(getIntent().getStringExtra("ACTION"))) {
			// The camera app writes into our cache through the FileProvider (file: URIs may not leave the app).
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile));
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_GALLERY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For camera results the picture is read back from cameraFile rather than from data; for
		// the picker, a null data gives a null Uri.
		Uri uri = requestCode == REQUEST_CAMERA ? Uri.fromFile(cameraFile) : data == null ? null : data.getData();
		// Set first so a cancelled, empty or failed crop still returns RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		if (resultCode == RESULT_OK && uri != null) {
			try {
				setResult(RESULT_OK, new Intent().putExtra("image-path", crop(uri)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	private String crop(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, options);
		options.inJustDecodeBounds = false;
		// For example, a 4000x3000 picture gives 3000 / 300 = 10, so the decode is downsampled; a
		// short side under 300 gives 0, which is raised to 1 for a full-size decode.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / SIZE);
		Bitmap bitmap = decode(uri, options);
		if (bitmap == null)
			throw new IOException("Not a picture: " + uri);

		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Takes the centred square: a 375x500 bitmap gives side 375 with offsets 0 and (500 - 375)
		// / 2 = 62.
		bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		bitmap = Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true);

		// Every run overwrites this same file.
		File file = new File(getFilesDir(), "profile.jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}

	/**
	 * Opens a new stream on each call because a decode consumes it; in the first pass,
	 * inJustDecodeBounds makes decoding only fill outWidth and outHeight.
	 */
	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
