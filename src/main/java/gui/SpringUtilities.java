/*
 * Lays out a SpringLayout container's children as a rows-by-cols grid, read row by row so child
 * r*cols+c sits in row r, column c. Every column takes its widest cell's width and every row its
 * tallest cell's height. The parent's east and south edges are then pinned to the grid's end, so
 * the parent's preferred size covers the whole grid.
 */
package gui;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * SpringLayoutの配置を補助するクラス
 */
public final class SpringUtilities {

	/**
	 * 親の部品を行ごとに並べて、列の幅と行の高さをそろえたグリッドに配置する
	 * @param parent SpringLayoutを持つ親
	 * @param rows 行数
	 * @param cols 列数
	 * @param initialX グリッドの左端のX座標
	 * @param initialY グリッドの上端のY座標
	 * @param xPad 列の間隔
	 * @param yPad 行の間隔
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
		// The cast throws ClassCastException unless the parent already uses SpringLayout, and
		// getComponent throws unless there are at least rows*cols children.
		SpringLayout layout = (SpringLayout) parent.getLayout();

		// 列ごとに一番広いセルの幅にそろえて左から並べる
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				width = Spring.max(width, layout.getConstraints(parent.getComponent(r * cols + c)).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(r * cols + c));
				cell.setX(x);
				cell.setWidth(width);
			}
			// The next column starts after this width plus xPad, so initialX 3, width 15 and pad 5
			// put column 1 at 23; after the last column x also holds a trailing pad.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		// 行ごとに一番高いセルの高さにそろえて上から並べる
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, layout.getConstraints(parent.getComponent(r * cols + c)).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(r * cols + c));
				cell.setY(y);
				cell.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// 親の右端と下端をグリッドに合わせる
		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		parentConstraints.setConstraint(SpringLayout.EAST, x);
		parentConstraints.setConstraint(SpringLayout.SOUTH, y);
	}

}
