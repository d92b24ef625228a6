/*
 * Keeps the signed-in user as an Android system account whose type is the app's package name. The
 * user's id, names and email are stored as user data on that account. login adds the account and
 * fills that data, and getAccount reads it back from the first account of that type. logout
 * removes every account of the type, and login and logout each broadcast ACTION_CHANGED with
 * EXTRA_STATE set to the new state.
 */
package com.garbetra.util;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

public class AccountManager {

  /**
   * Action of the login-state broadcast; EXTRA_LOGGED_IN and EXTRA_LOGGED_OUT are the values
   * carried under EXTRA_STATE, not extra keys.
   */
  public static final String ACTION_CHANGED = "action:login";
  public static final String EXTRA_STATE = "state";
  public static final String EXTRA_LOGGED_IN = "loggedin";
  public static final String EXTRA_LOGGED_OUT = "loggedout";

  /**
   * User-data keys on the Android account; getAccount reads the same keys that login writes.
   */
  private static final String KEY_ACCOUNT_ID = "accountId";
  private static final String KEY_ACCOUNT_FIRST_NAME = "accountFirstName";
  private static final String KEY_ACCOUNT_LAST_NAME = "accountLastName";
  private static final String KEY_ACCOUNT_EMAIL = "accountEmail";

  private final android.accounts.AccountManager mAccountManager;
  private final Context mContext;

  public AccountManager(Context context) {
    mContext = context;
    mAccountManager = android.accounts.AccountManager.get(context);
  }

  public static ArrayAdapter<String> buildAndroidEmail(Context context) {
    String[] names = getAccountNames(context);

    // If has android accounts, then we do not display a list of emails from the device.
    if (names != null) {
      names = new String[0];
    }

    return new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, names);
  }

  public static String[] getAccountNames(Context context) {
    final android.accounts.AccountManager accountManager = android.accounts.AccountManager.get(context);
    // One name per Google account on the device, in the order returned; with no accounts the array
    // is empty.
    Account[] accounts = accountManager.getAccountsByType("com.google");
    String[] names = new String[accounts.length];
    for (int i=0;i<names.length;i++) {
      names[i] = accounts[i].name;
    }
    return names;
  }

  public static AccountManager from(Context context) {
    // The application context is kept so the instance holds no Activity.
    return new AccountManager(context.getApplicationContext());
  }
  
  /**
   * Login of a specified account.
   * 
   * @param account
   */
  public void login(com.garbetra.lib.api.client.model.Account account) {
    Account androidAccount = new Account(account.getEmail(), getAccountType());
    // addAccountExplicitly returns false when an account with this email and type already exists
    // or the add fails, so user data is written only for a newly added account; the logged-in
    // broadcast is sent either way.
    boolean bSaved = mAccountManager.addAccountExplicitly(androidAccount, null, null);
    if (bSaved) {
      mAccountManager.setUserData(androidAccount, KEY_ACCOUNT_ID, Long.toString(account.getId()));
      mAccountManager.setUserData(androidAccount, KEY_ACCOUNT_FIRST_NAME, account.getFirstName());
      mAccountManager.setUserData(androidAccount, KEY_ACCOUNT_LAST_NAME, account.getLastName());
      mAccountManager.setUserData(androidAccount, KEY_ACCOUNT_EMAIL, account.getEmail());
    }
    Logger.d("Login of: saved: " + bSaved);
    sendStateBroadcast(EXTRA_LOGGED_IN);
  }

  /**
   * Logout of account(s).
   */
  public void logout() {
    // Every account of this app's type is removed, not only the one getAccount returns.
    Account[] accounts = mAccountManager.getAccountsByType(getAccountType());
    if (accounts != null) {
      for (Account account : accounts) {
        Logger.d("Logout of: " + account);
        mAccountManager.removeAccount(account, null, null);
      }
    }
    sendStateBroadcast(EXTRA_LOGGED_OUT);
  }

  private Account getAndroidAccount() {
    String type = getAccountType();
    Account[] accounts = mAccountManager.getAccountsByType(type);
    // With several accounts of the type, the first one returned is treated as the logged-in one.
    return (accounts != null && accounts.length > 0) ? accounts[0] : null;
  }

  private String getAccountType() {
    return mContext.getPackageName();
  }

  /**
   * Returns the account logged in.
   * 
   * @return
   */
  public com.garbetra.lib.api.client.model.Account getAccount() {
    Account androidAccount = getAndroidAccount();
    com.garbetra.lib.api.client.model.Account account = null;
    if (androidAccount != null) {
      account = new com.garbetra.lib.api.client.model.Account();
      String id = mAccountManager.getUserData(androidAccount, KEY_ACCOUNT_ID);
      // A missing id reads as 0, so an account without user data still yields an Account with id 0
      // and null names and email.
      if (id == null) {
        id = "0";
      }
      account.setId(Long.parseLong(id));
      account.setFirstName(mAccountManager.getUserData(androidAccount, KEY_ACCOUNT_FIRST_NAME));
      account.setLastName(mAccountManager.getUserData(androidAccount, KEY_ACCOUNT_LAST_NAME));
      account.setEmail(mAccountManager.getUserData(androidAccount, KEY_ACCOUNT_EMAIL));
    }
    return account;
  }

  /**
   * Returns if the user is logged in or not.
   * 
   * @return
   */
  public boolean isLoggedIn() {
    // True whenever an account of this app's type exists, whatever its user data holds.
    return (getAccount() != null);
  }

  private void sendStateBroadcast(String state) {
    Intent it = new Intent(ACTION_CHANGED);
    it.putExtra(EXTRA_STATE, state);
    mContext.sendBroadcast(it);
  }

}
