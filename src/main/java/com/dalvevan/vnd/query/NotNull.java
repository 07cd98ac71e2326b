/*
 * Marker value: a query parameter set to an instance yields "is not null".
 */
package com.dalvevan.vnd.query;

public class NotNull 
{
}
