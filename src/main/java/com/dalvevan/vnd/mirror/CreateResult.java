/*
 * Holds the outcome of creating an entity: a success flag, a message and, optionally, the created
 * subject.
 */
package com.dalvevan.vnd.mirror;

/**
 * Result of Creating an Entity
 * 
 * @NotThreadSafe
 */
public class CreateResult{

	boolean success;
	String message;
	Object subject;
	
	/**
	 * With this constructor the subject stays null.
	 */
	public CreateResult(boolean success, String msg){
		this.success = success;
		this.message = msg;
	}
	
	public CreateResult(boolean success, String msg, Object subject){
		this.success = success;
		this.message = msg;
		this.subject = subject;
	}
	
	public boolean isSuccess(){
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Object getSubject() {
		return subject;
	}
}
