/*
 * One tag parameter: converts incoming values to its parameter class, renders them as text, and
 * writes them onto a Tie through the JavaBeans setter named by fieldName, looked up once and
 * cached.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.vnd.entity.network.Tie;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class BasicTagParam implements TagParam {

  private String name;
  private String fieldName;
  private Class<?> paramClass;
  /**
   * Cached from the class of the first Tie seen and reused for later ties.
   */
  private Method writeMethod = null;

  public BasicTagParam(String displayName, String fieldName, Class<?> paramClass) {
    this.name = displayName;
    this.fieldName = fieldName;
    this.paramClass = paramClass;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  @Override
  public Class<?> getParamClass() {
    return paramClass;
  }

  public void setParamClass(Class<?> paramClass) {
    this.paramClass = paramClass;
  }

  @Override
  public Object valueOf(Object value) {
    if (value == null) {
      return null;
    }
    if (paramClass.isInstance(value)) {
      return value;
    }
    // Falls back to a public valueOf taking one argument of the value's runtime type and returning
    // paramClass, so Integer with "12" uses Integer.valueOf(String); the first match in getMethods
    // order wins, and a failure such as "abc" is wrapped in IllegalArgumentException.
    for (Method m : paramClass.getMethods()) {
      if (m.getName().equals("valueOf") && (m.getParameterTypes().length == 1) && m.getParameterTypes()[0].isInstance(value) && paramClass.isAssignableFrom(m.getReturnType())) {
        try {
          return m.invoke(null, value);
        } catch (Exception ex) {
          throw new IllegalArgumentException("Cannot convert value for " + getName() + " parameter (" + value + ")", ex);
        }
      }
    }
    throw new IllegalArgumentException("Cannot convert value for " + getName() + " parameter (" + value + ")");
  }

  @Override
  public String toString(Object value) {
    // Null renders as an empty string, any other value through its own toString.
    return (value == null) ? "" : value.toString();
  }

  @Override
  public void applyValue(Tie tie, Object value) {
    try {
      if (writeMethod == null) {
        BeanInfo beanInfo = Introspector.getBeanInfo(tie.getClass());
        for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()) {
          // Introspector derives property names from accessors, so a setter setFoo matches
          // fieldName foo; properties without a setter are skipped.
          if (pd.getName().equals(fieldName) && pd.getWriteMethod() != null) {
            writeMethod = pd.getWriteMethod();
            break;
          }
        }
        if (writeMethod == null) {
          throw new IllegalArgumentException("No setter found for " + getName() + " parameter in " + tie);
        }
      }
      // Every failure, including the missing-setter exception above, surfaces as the outer
      // IllegalArgumentException.
      writeMethod.invoke(tie, value);
    } catch (Exception ex) {
      throw new IllegalArgumentException("Unable to apply value (" + value + ") for " + getName() + " parameter to " + tie, ex);
    }
  }

}
