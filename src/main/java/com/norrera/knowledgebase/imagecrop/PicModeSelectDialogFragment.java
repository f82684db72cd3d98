/*
 * Shows a titled list of two choices and reports the tapped label to the listener set through
 * setiPicModeSelectListener.
 */
package com.norrera.knowledgebase.imagecrop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks where the profile picture comes from: "Kamera" or "Galeri".
 */
public class PicModeSelectDialogFragment extends DialogFragment {

	private static final String[] MODES = {"Kamera", "Galeri"};

	/**
	 * Held only in this instance, so it must be set before the dialog is shown.
	 */
	private IPicModeSelectListener iPicModeSelectListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("Pilih gambar profil")
				.setItems(MODES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without a listener, a tap just closes the dialog. which indexes MODES,
						// so the listener receives the label itself: "Kamera" for 0 and "Galeri"
						// for 1.
						if (iPicModeSelectListener != null)
							iPicModeSelectListener.onPicModeSelected(MODES[which]);
					}
				})
				.create();
	}

	public void setiPicModeSelectListener(IPicModeSelectListener iPicModeSelectListener) {
		this.iPicModeSelectListener = iPicModeSelectListener;
	}

	public interface IPicModeSelectListener {
		void onPicModeSelected(String mode);
	}
}
