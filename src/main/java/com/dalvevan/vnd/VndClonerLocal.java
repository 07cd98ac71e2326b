/*
 * Local contract for copying cloud members into a target cloud, with CloneMode choosing how
 * members of copied clouds are treated.
 */
package com.dalvevan.vnd;

import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudMember;

import java.util.Collection;

import javax.ejb.Local;

@Local
public interface VndClonerLocal {
  public static enum CloneMode {
    JUST_REFS,
    NODES_ONLY
  }
  void cloneElements(Collection<CloudMember> sources, Cloud targetCloud, CloneMode cloudCloneMode);
}
