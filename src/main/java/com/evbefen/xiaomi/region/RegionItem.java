/*
 * Holds one region row: id, parent link, name, level type and decoded coordinate.
 */
package com.evbefen.xiaomi.region;

import com.amap.api.maps2d.model.LatLng;

public class RegionItem implements Cloneable{
  public int region_id;
  public int parent_id;
  public String region_name;
  public int region_type;
  public LatLng coord;
  
  public String toString() {
    return "" + region_id;
  }

  protected Object clone() throws CloneNotSupportedException
  {
      RegionItem ri = (RegionItem)super.clone(); //引用一份
      // The coordinate is rebuilt so a clone does not share it; coord must be non-null here, or
      // this throws.
      ri.coord = new LatLng(coord.latitude,coord.longitude);
      return ri;
  }
  
}
