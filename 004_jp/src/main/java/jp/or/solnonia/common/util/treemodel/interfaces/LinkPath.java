package jp.or.solnonia.common.util.treemodel.interfaces;

import jp.or.solnonia.common.ui.location.Location;

public interface LinkPath {



  Location getFirst();

  Location getSecond();



  /**
   * Returns a LinkPath; whether its anchors are shared is up to implementations.
   */
  LinkPath copy();

}
