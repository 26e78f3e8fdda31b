// Stand-in for the (not served) old line-chart library, written from this app's calls: x labels and line sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData extends ChartData {
    private final List<LineDataSet> dataSets;

    public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
        super(xVals);
        this.dataSets = dataSets == null ? new ArrayList<LineDataSet>() : dataSets;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
