/*
 * Holds a province, city and district triple of RegionItem levels, any of which may be null. It
 * reads names and ids null-safely, turns itself into labels and coordinates, and round-trips
 * through Intent extras and JSON by id. Instances are usually built by RegionDb.getRegion, which
 * fills the levels by walking parent ids upward, so RegionDb must be created before fromIntent,
 * fromJO, getCityId or the changtu labels are used.
 */
package com.evbefen.xiaomi.region;

import android.content.Intent;

import com.amap.api.maps2d.model.LatLng;

import org.json.JSONObject;

public class Region implements Cloneable {
	public RegionItem region_1; // 省
	public RegionItem region_2; // 市
	public RegionItem region_3; // 区

	public static Region makeEmptyRegion() {
		Region r = new Region();
		return r;
	}

	public String toString() {
		// RegionItem.toString prints only the id, so this gives "id,id,id", with "null" for a
		// missing level.
		return region_1 + "," + region_2 + "," + region_3;
	}

	// 直辖市返回一级区域id，否则返回二级区域id
	public int getCityId()
	{
		// If the province id is one of RegionDb's listed ids, that province id is returned;
		// otherwise the city id, which is 0 when region_2 is null.
		int ret = getRegion1Id();
		if( !RegionDb.getSingleton().isDirectCity(ret) ) {
			ret = getRegion2Id();
		}
		return ret;
	}
	
	// 优先返回最低一级的区域id
	public int getBestId() {
		// Falls through the levels, so ids (1, 2, 0) yield 2 and (1, 0, 0) yield 1; an empty
		// region yields 0.
		int ret = getRegion3Id();
		if( ret==0 ) {
			ret = getRegion2Id();
		}
		if( ret==0 ) {
			ret = getRegion1Id();
		}
		return ret;
	}

	public int getRegion1Id() {
		return (region_1 != null ? region_1.region_id : 0);
	}

	public int getRegion2Id() {
		return (region_2 != null ? region_2.region_id : 0);
	}

	public int getRegion3Id() {
		return (region_3 != null ? region_3.region_id : 0);
	}

	public String getRegion1Name() {
		return (region_1 != null ? region_1.region_name : "");
	}

	public String getRegion2Name() {
		return (region_2 != null ? region_2.region_name : "");
	}

	public String getRegion3Name() {
		return (region_3 != null ? region_3.region_name : "");
	}

	public void putToIntent(Intent itt) {
		itt.putExtra("region_1", getRegion1Id());
		itt.putExtra("region_2", getRegion2Id());
		itt.putExtra("region_3", getRegion3Id());
	}

	public static Region fromIntent(Intent itt) {
		// Missing extras read as 0, and getRegion uses only the lowest nonzero id, rebuilding the
		// upper levels from the database.
		return RegionDb.getSingleton().getRegion(
				itt.getIntExtra("region_1", 0),
				itt.getIntExtra("region_2", 0), itt.getIntExtra("region_3", 0));
	}

	public static Region fromJO(JSONObject jo) {
		Region region = null;
		if (jo != null) {
			// optInt gives 0 for missing keys, so a partial object still resolves from its lowest
			// present level.
			int id1 = jo.optInt("region_1");
			int id2 = jo.optInt("region_2");
			int id3 = jo.optInt("region_3");
			region = RegionDb.getSingleton().getRegion(id1, id2, id3);
		}
		return region;
	}

	public JSONObject toJO() {
		JSONObject jo = new JSONObject();
		try {
			// A null level throws inside the try and is swallowed, so keys after the first missing
			// level are left out of the returned object.
			jo.put("region_1", region_1.region_id);
			jo.put("region_2", region_2.region_id);
			jo.put("region_3", region_3.region_id);
		} catch (Exception e) {
		}
		return jo;
	}

	public JSONObject toJO12() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("region_1", region_1.region_id);
			jo.put("region_2", region_2.region_id);
			// Always writes 0 for the district, keeping only province and city.
			jo.put("region_3", 0);
		} catch (Exception e) {
		}
		return jo;
	}

	boolean isEmpty() {
		return getRegion1Id() == 0 && getRegion2Id() == 0 && getRegion3Id() == 0;
	}

	@Override
	public boolean equals(Object o) {
		boolean same = true;
		// A region with all ids 0 also counts as equal to null; otherwise equality compares the
		// three ids, not names or coordinates.
		if (this == o)
			same = true;
		else if (isEmpty() && o == null)
			same = true;
		else if (o == null)
			same = false;
		else {
			Region r = (Region) o;
			if (getRegion1Id() != r.getRegion1Id()
					|| getRegion2Id() != r.getRegion2Id()
					|| getRegion3Id() != r.getRegion3Id()) {
				same = false;
			}

		}
		return same;
	}

	public Region copy() {
		Region cone = null;
		try {
			// Returns null if cloning fails.
			cone = (Region) this.clone();
		} catch (Exception e) {
		}
		return cone;
	}

	protected Object clone() throws CloneNotSupportedException {
		// Each present level is cloned as well, so editing a copy's items leaves this region
		// untouched.
		Region r = (Region) super.clone();
		if (this.region_1 != null) {
			r.region_1 = (RegionItem) this.region_1.clone();
		}
		if (this.region_2 != null) {
			r.region_2 = (RegionItem) this.region_2.clone();
		}
		if (this.region_3 != null) {
			r.region_3 = (RegionItem) this.region_3.clone();
		}
		return r;
	}

	String _getShortest3(String s) { // (市|区|县)
		// Names of up to five characters ending in 市, 区 or 县 lose that last character, so a
		// three-character name ending in 区 keeps two; longer names are returned whole.
		if (s.length() <= 5
				&& (s.endsWith("市") || s.endsWith("区") || s.endsWith("县"))) {
			return s.substring(0, s.length() - 1);
		} else {
			return s;
		}
	}

	public String getDisplayStringShort() { // (市|区|县)
		String s = _getShortest3(getRegion3Name());
		return getRegion2Name() + " " + s;
	}

	public LatLng getBestCoord() {
		// The province level is never used: a region with only region_1 set gives null.
		if (getRegion3Id() > 0)
			return this.region_3.coord;
		else if (getRegion2Id() > 0)
			return this.region_2.coord;
		else
			return null;
	}

	public String getDisplayName(boolean changtu) {
		// In changtu mode, a region with no district but a province in RegionDb's list is shown as
		// "province-city"; both modes fall back to the literal 全国 when no level is set.
		if (changtu) {
			if (this.region_3 != null)
				return region_2.region_name + "-" + region_3.region_name;
			else if (region_2 != null) {
				if (RegionDb.getSingleton().isDirectCity(region_1.region_id))
					return region_1.region_name + "-" + region_2.region_name;
				else
					return this.region_2.region_name;
			} else if (region_1 != null)
				return region_1.region_name;
			else
				return "全国";
		} else {
			if (region_3 != null)
				return region_2.region_name + "-" + region_3.region_name;
			else if (region_2 != null)
				return region_2.region_name;
			else if (region_1 != null)
				return region_1.region_name;
			else
				return "全国";
		}
	}

	public String getDisplayNameNoChina(boolean changtu) {
		if (changtu) {
			// Same choices as getDisplayName(boolean), but an empty region gives an empty string.
			if (this.region_3 != null)
				return region_2.region_name + "-" + region_3.region_name;
			else if (region_2 != null) {
				if (RegionDb.getSingleton().isDirectCity(region_1.region_id))
					return region_1.region_name + "-" + region_2.region_name;
				else
					return this.region_2.region_name;
			} else if (region_1 != null)
				return region_1.region_name;
			else
				return "";
		} else {
			if (region_3 != null)
				return region_2.region_name + "-" + region_3.region_name;
			else if (region_2 != null)
				return region_2.region_name;
			else if (region_1 != null)
				return region_1.region_name;
			else
				return "";
		}
	}

	public String getVoiceName(boolean changtu) {
		if (changtu) {
			// Same choices as getDisplayName(boolean), with the names joined without a separator.
			if (this.region_3 != null)
				return region_2.region_name + region_3.region_name;
			else if (region_2 != null) {
				if (RegionDb.getSingleton().isDirectCity(region_1.region_id))
					return region_1.region_name + region_2.region_name;
				else
					return this.region_2.region_name;
			} else if (region_1 != null)
				return region_1.region_name;
			else
				return "全国";
		} else {
			if (region_3 != null)
				return region_2.region_name + region_3.region_name;
			else if (region_2 != null)
				return region_2.region_name;
			else if (region_1 != null)
				return region_1.region_name;
			else
				return "全国";
		}
	}

	public String getDisplayString() {
		String ret = "";
		// Joins each present level with "-", from province down.
		if (region_1 != null)
			ret += region_1.region_name;
		if (region_2 != null)
			ret += "-" + region_2.region_name;
		if (region_3 != null)
			ret += "-" + region_3.region_name;
		return ret;
	}

	public String getDisplayName() {
		String ret = "";
		// Returns the name of the lowest present level, or an empty string.
		if (region_3 != null)
			ret = region_3.region_name;
		else if (region_2 != null)
			ret = region_2.region_name;
		else if (region_1 != null)
			ret = region_1.region_name;
		return ret;
	}
}
