/*
 * Orders camera items by title using case-sensitive String.compareTo; a null title throws
 * NullPointerException.
 */
package cj.roadcams;

import cj.roadcams.objects.CameraItem;

import java.util.Comparator;

public class CameraListComparator implements Comparator<CameraItem> {
    @Override
    public int compare(CameraItem o1, CameraItem o2) {
        return o1.title.compareTo(o2.title);
    }
}
