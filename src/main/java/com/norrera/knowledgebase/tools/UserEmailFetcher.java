package com.norrera.knowledgebase.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * The device's account e-mail, used to prefill the login and registration fields.
 */
public class UserEmailFetcher {

	/** The first account whose name is an e-mail address, or null. */
	public static String getEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches())
				return account.name;
		}
		return null;
	}
}
