/*
 * Callbacks for a change of account name or password.
 */
package com.elrinex.mpos.user;

public interface AccountChangeListeners {

    public void AccountNameChange();

    public void AccountPWDChange();
}
