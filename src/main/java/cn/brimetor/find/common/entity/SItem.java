/*
 * Filter options for search, each group a list of title and cid pairs; category adds one more
 * level, with a titled list of such pairs per category.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;
import java.util.List;

public class SItem implements Serializable {

	private static final long serialVersionUID = -8247945772188963948L;
	public List<Ssubitem> color;
	public List<Ssubitem> place;
	public List<Ssubitem> pattern;
	public List<Ssubitem> technology;
	public List<Ssubitem> purpose;
	public List<SCategory> category;

    public static class SCategory implements Serializable {

        private static final long serialVersionUID = 6482122932243325545L;
        public String title;
        public String cid;
        public List<Ssubitem> item;
    }
	
}
