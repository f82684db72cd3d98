/*
 * Builds a simple alert with a fixed title, a fixed message and one "Tutup" button each time the
 * fragment asks for its dialog.
 */
package com.norrera.knowledgebase.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The "Tentang Kami" (about us) dialog opened from the drawer's fixed item.
 */
public class AboutUsDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null listener on the positive button means a tap only dismisses the dialog.
		return new AlertDialog.Builder(getActivity())
				.setTitle("Tentang Kami")
				.setMessage("Raudhah ialah pangkalan ilmu untuk membaca topik dan artikel, menyimpan nota dan penanda, serta menguji kefahaman melalui kuiz.")
				.setPositiveButton("Tutup", null)
				.create();
	}
}
