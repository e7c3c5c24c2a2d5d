// Stand-in for in.galaxyofandroid:spinerdialog (not served): callback for the item picked in a SpinnerDialog.
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
