/*
 * Checked exception that carries a Veto and builds its message from the refused action and the
 * veto's reason.
 */
package com.dalvevan.security;

public class SecurityVetoException extends Exception {
	private Veto veto;

	public SecurityVetoException(String action, Veto detail) {
		// The detail must be non-null, since its reason is read while the message is built; for
		// example, action "delete this" with reason "it is locked" gives "You cannot delete this:
		// it is locked".
		super("You cannot " + action + ": " + detail.getReason());
		this.veto = detail;
	}

	public Veto getVeto() {
		return veto;
	}

	public void setVeto(Veto veto) {
		this.veto = veto;
	}
}
