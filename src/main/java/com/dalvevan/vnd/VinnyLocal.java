/*
 * Local EJB view with two operations: one takes a single item, the other a raw List.
 */
package com.dalvevan.vnd;

import java.util.List;

import javax.ejb.Local;

@Local
public interface VinnyLocal {
    public void whack(Object item);
    public void whackAll(List items);
}
