/*
 * Mutable holder for one task, its order name and dialog URL, whose equality and hash both rest on
 * key, task name and dialog URL.
 */
package com.dalvevan.vnd.SO;

import com.dalvevan.api.RealmKey;

import java.util.Objects;

/**
 * Task waiting for a manual user entry.
 * 
 */
public class SOTask {

  private RealmKey key;
  private String taskName;
  private String orderName;
  private String dialogUrl;

  public SOTask(RealmKey key, String taskName, String orderName, String dialogUrl) {
    this.key = key;
    this.taskName = taskName;
    this.orderName = orderName;
    this.dialogUrl = dialogUrl;
  }

  public RealmKey getKey() {
    return key;
  }

  public void setKey(RealmKey key) {
    this.key = key;
  }

  public String getTaskName() {
    return taskName;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public String getOrderName() {
    return orderName;
  }

  public void setOrderName(String orderName) {
    this.orderName = orderName;
  }

  public String getDialogUrl() {
    return dialogUrl;
  }

  public void setDialogUrl(String dialogUrl) {
    this.dialogUrl = dialogUrl;
  }

  /**
   * The order name takes no part in equality, so two tasks differing only in orderName are equal;
   * a null obj fails the instanceof test and yields false.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof SOTask)) {
      return false;
    }
    SOTask t = (SOTask) obj;
    return Objects.equals(t.getKey(), key) && Objects.equals(t.getTaskName(), taskName) && Objects.equals(t.getDialogUrl(), dialogUrl);
  }

  @Override
  public int hashCode() {
    // Mixes the same three fields as equals with factor 47, a null field adding 0; changing any of
    // them through a setter changes the hash of a task already stored in a hash set.
    int hash = 7;
    hash = 47 * hash + (this.key != null ? this.key.hashCode() : 0);
    hash = 47 * hash + (this.taskName != null ? this.taskName.hashCode() : 0);
    hash = 47 * hash + (this.dialogUrl != null ? this.dialogUrl.hashCode() : 0);
    return hash;
  }
}
