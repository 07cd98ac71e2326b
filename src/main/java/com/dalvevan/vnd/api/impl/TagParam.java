/*
 * Declares a named parameter with a value class, which can apply a value to a Tie and convert
 * values to and from other forms.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.vnd.entity.network.Tie;

public interface TagParam
{
    public String getName();
    public Class<?> getParamClass();
    public void applyValue(Tie t, Object val);
    public String toString(Object val);
    public Object valueOf(Object val);
}
