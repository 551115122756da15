package com.melrolia.note.view.chips;

import android.accounts.Account;

/**
 * An interface which allows the user to specify the corresponding account for
 * the represented data
 */
public interface AccountSpecifier {

    /**
     * Set the account with which the represented data within the adapter is to
     * be associated with
     *
     * @param account the account
     */
    public void setAccount(Account account);
}
