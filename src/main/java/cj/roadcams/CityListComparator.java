/*
 * Orders city items by title with case-sensitive String.compareTo; null titles throw.
 */
package cj.roadcams;

import cj.roadcams.objects.CityItem;

import java.util.Comparator;

public class CityListComparator implements Comparator<CityItem> {

    @Override
    public int compare(CityItem o1, CityItem o2) {
        return o1.title.compareTo(o2.title);
    }
}
