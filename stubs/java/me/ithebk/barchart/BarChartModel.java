// Stand-in for me.ithebk:barchart (not served): one bar of a BarChart.
package me.ithebk.barchart;

public class BarChartModel {

    private int barValue;
    private int barColor;
    private String barText;

    public int getBarValue() {
        return barValue;
    }

    public void setBarValue(int barValue) {
        this.barValue = barValue;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    /** The app only clears the tag, and nothing reads it. */
    public void setBarTag(Object barTag) {
    }

    public String getBarText() {
        return barText;
    }

    public void setBarText(String barText) {
        this.barText = barText;
    }
}
