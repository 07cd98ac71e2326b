package com.dalvevan.search;

/**
 * This is an "exception" (control-flow object) used by the search strategies
 * when it is decided that the search should be aborted.  This should only be
 * used to indicate that no solution was reachable given the goal test and path
 * cost constraints
 *
 */
public class CutoffException extends Exception {

}
