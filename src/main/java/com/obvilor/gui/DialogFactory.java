/*
 * Builds and drives a modal dialog that configures a measurement point on the drawing canvas: its
 * type, value, warning and failure limits, and refresh time. The constructor builds the whole form
 * eagerly, so every field exists before initMeaPointDialog runs. initMeaPointDialog either resets
 * the limits for a new point or fills the fields from the first selected shape's bind info, and it
 * records the newPoint mode. On confirm, addMeaPoint picks the target shape, or creates an ellipse
 * at the view centre. It writes the field values into the shape's bind-info map, re-encodes the
 * map, registers the shape for data refresh and marks the page modified. The dialog is held in a
 * static field, so all instances share the most recently built one.
 */
package com.obvilor.gui;

import com.obvilor.ibsdraw.draw.Selection;
import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.DrawCanvas;
import com.obvilor.ibsdraw.gui.GUIUtils;
import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.base.ObjectList;
import com.obvilor.ibsgraph.shape.decorate.FillFormat;
import com.obvilor.ibsgraph.shape.rectangle.JFEllipse;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.ibsgraph.transfer.JFClipboard;
import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 设备测点对话框
 * 
 */
public class DialogFactory implements ActionListener, ItemListener {

	/**
	 * Static, so each new DialogFactory replaces the dialog that every instance shows and hides.
	 */
	private static JDialog dialog = null;

	private JPanel contentPanel = null; // 主面板

	private JPanel formPanel = null; // 表单面板

	private JPanel buttonPanel = null; // 按钮面板

	private JLabel typeLabel = null;
	private JComboBox typeCombo = null;

	private JLabel valueLabel = null;
	private JTextArea valueArea = null;

	private JLabel warnUpLabel = null;
	private JLabel warnDownLabel = null;
	private JTextField warnUpField = null;
	private JTextField warnDownField = null;
	private JLabel failureUpLabel = null;
	private JLabel failureDownLabel = null;
	private JTextField failureUpField = null;
	private JTextField failureDownField = null;

	private JLabel refreshLabel = null; // 刷新频率
	private JTextField refreshField = null;

	private JButton okButton = null;
	private JButton cancelButton = null;
	private JComboBox comboBox;

	private DrawAdapter drawAdapter;

	/**
	 * Set by initMeaPointDialog; it decides whether an empty value is rejected and which shape
	 * addMeaPoint targets.
	 */
	private boolean newPoint = true; // 是否是新测点

	public DialogFactory(DrawAdapter dAdapter) {
		this.drawAdapter = dAdapter;
		// 所在父面板
		JFrame parentFrame = GUIUtils.getJFrame(dAdapter);
		dialog = new JDialog(parentFrame, "添加测点");

		dialog.setSize(new Dimension(539, 360));
		// Modal, so showing the dialog blocks the caller until actionPerformed hides it.
		dialog.setModal(true);

		// 设置内容面板
		dialog.setContentPane(this.buildContentPanel());
		// 设置在窗口的位置
		dialog.setLocation(300, 200);
		// 设置是否可变大小
		dialog.setResizable(false);
	}

	/**
	 * 获取对话框
	 */
	public JDialog getMeaPointDialog() {
		return dialog;
	}

	/**
	 * 初始化设备测点对话框表单数据
	 * 
	 * @param newPoint 是否是新测点
	 */
	public void initMeaPointDialog(boolean newPoint) {
		// dialog stays null only until the first factory has been constructed.
		if (dialog == null)
			// 对话框尚未创建
			return;
		// A new point resets only the limit and refresh fields; the type combo and value area keep
		// whatever they last held.
		if (newPoint) {
			// 默认其他配置参数
			warnUpField.setText("");
			warnDownField.setText("");
			failureUpField.setText("");
			failureDownField.setText("");
			refreshField.setText("0");
		} else {
			// 获取设备测点数据
			DrawCanvas canvas = this.drawAdapter.getDrawCanvas();
			if (canvas == null)
				return;
			Selection selection = canvas.getSelection();
			// With no selection the method returns before the newPoint assignment, so the previous
			// mode and field contents stay in place.
			if (selection.size() <= 0)
				return;
			AbstractShape shape = (AbstractShape) selection.getList().getList().get(0);
			// Decodes the shape's bind info into a map. Absent keys give null, which clears a text
			// field; an item missing from the non-editable combo leaves its selection unchanged.
			HashMap hm = ObvilorUtil.getBindData(shape.getBindInfo());
			typeCombo.setSelectedItem((String) hm.get("meaType"));
			valueArea.setText((String) hm.get("meaValue"));
			warnUpField.setText((String) hm.get("warnUp"));
			warnDownField.setText((String) hm.get("warnDown"));
			failureUpField.setText((String) hm.get("failureUp"));
			failureDownField.setText((String) hm.get("failureDown"));
			refreshField.setText((String) hm.get("refreshTime"));
		}
		this.newPoint = newPoint;
	}

	/**
	 * 构造内容面板
	 */
	private JPanel buildContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());

			contentPanel.add(this.buildFormPanel(), BorderLayout.NORTH);
			contentPanel.add(this.buildButtonPanel(), BorderLayout.SOUTH);
		}
		return contentPanel;
	}

	/**
	 * 构建表单面板
	 */
	private JPanel buildFormPanel() {
		if (formPanel == null) {
			// Grid layout with labels in column 0 and inputs in column 1, rows 0–6: type, value,
			// warn up, warn down, failure up, failure down, refresh.
			GridBagConstraints refreshFieldConstraints = new GridBagConstraints();
			refreshFieldConstraints.fill = GridBagConstraints.VERTICAL;
			refreshFieldConstraints.gridy = 6;
			refreshFieldConstraints.weightx = 1.0D;
			refreshFieldConstraints.gridx = 1;
			GridBagConstraints refreshLabelConstraints = new GridBagConstraints();
			refreshLabelConstraints.gridx = 0;
			refreshLabelConstraints.gridy = 6;
			refreshLabel = new JLabel();
			refreshLabel.setText("刷新频率（秒）：");
			GridBagConstraints failureDownFieldConstraints = new GridBagConstraints();
			failureDownFieldConstraints.fill = GridBagConstraints.VERTICAL;
			failureDownFieldConstraints.gridy = 5;
			failureDownFieldConstraints.weightx = 1.0D;
			failureDownFieldConstraints.gridx = 1;
			GridBagConstraints failureUpFieldConstraints = new GridBagConstraints();
			failureUpFieldConstraints.fill = GridBagConstraints.VERTICAL;
			failureUpFieldConstraints.gridy = 4;
			failureUpFieldConstraints.weightx = 1.0D;
			failureUpFieldConstraints.gridx = 1;
			GridBagConstraints failureDownLabelConstraints = new GridBagConstraints();
			failureDownLabelConstraints.gridx = 0;
			failureDownLabelConstraints.gridy = 5;
			failureDownLabel = new JLabel();
			failureDownLabel.setText("故障下限值：");
			GridBagConstraints failureUpLabelConstraints = new GridBagConstraints();
			failureUpLabelConstraints.gridx = 0;
			failureUpLabelConstraints.gridy = 4;
			failureUpLabel = new JLabel();
			failureUpLabel.setText("故障上限值：");
			GridBagConstraints warnDownFieldConstraints = new GridBagConstraints();
			warnDownFieldConstraints.fill = GridBagConstraints.VERTICAL;
			warnDownFieldConstraints.gridy = 3;
			warnDownFieldConstraints.weightx = 1.0D;
			warnDownFieldConstraints.gridx = 1;
			GridBagConstraints warnUpFieldConstraints = new GridBagConstraints();
			warnUpFieldConstraints.fill = GridBagConstraints.VERTICAL;
			warnUpFieldConstraints.gridy = 2;
			warnUpFieldConstraints.weightx = 1.0D;
			warnUpFieldConstraints.gridx = 1;
			GridBagConstraints warnDownLabelConstraints = new GridBagConstraints();
			warnDownLabelConstraints.gridx = 0;
			warnDownLabelConstraints.gridy = 3;
			warnDownLabel = new JLabel();
			warnDownLabel.setText("报警下限值：");
			GridBagConstraints warnUpLabelConstraints = new GridBagConstraints();
			warnUpLabelConstraints.gridx = 0;
			warnUpLabelConstraints.gridy = 2;
			warnUpLabel = new JLabel();
			warnUpLabel.setText("报警上限值：");
			GridBagConstraints valueAreaConstraints = new GridBagConstraints();
			// No fill but full weight, so the value scroll pane keeps its 360x70 preferred size
			// inside the cell.
			valueAreaConstraints.fill = GridBagConstraints.NONE;
			valueAreaConstraints.gridy = 1;
			valueAreaConstraints.weightx = 1.0D;
			valueAreaConstraints.weighty = 1.0D;
			valueAreaConstraints.ipadx = 0;
			valueAreaConstraints.ipady = 0;
			valueAreaConstraints.gridx = 1;
			GridBagConstraints valueLabelConstraints = new GridBagConstraints();
			valueLabelConstraints.gridx = 0;
			valueLabelConstraints.gridy = 1;
			valueLabel = new JLabel();
			valueLabel.setText("测点值：");
			GridBagConstraints typeComboConstraints = new GridBagConstraints();
			typeComboConstraints.fill = GridBagConstraints.VERTICAL;
			typeComboConstraints.gridy = 0;
			typeComboConstraints.weightx = 1.0D;
			typeComboConstraints.gridx = 1;
			GridBagConstraints typeLabelConstraints = new GridBagConstraints();
			typeLabelConstraints.gridx = 0;
			typeLabelConstraints.gridy = 0;
			typeLabel = new JLabel();
			typeLabel.setText("测点类型：");
			formPanel = new JPanel();
			formPanel.setLayout(new GridBagLayout());
			// A preferred width of 0 leaves the width to the dialog's BorderLayout, which
			// stretches the NORTH component across.
			formPanel.setPreferredSize(new Dimension(0, 250));
			formPanel.add(this.typeLabel, typeLabelConstraints);
			formPanel.add(this.getTypeCombo(), typeComboConstraints);
			formPanel.add(this.valueLabel, valueLabelConstraints);
			JScrollPane jScrollPane = new JScrollPane(this.getValueArea());
			jScrollPane.setPreferredSize(new Dimension(360, 70));
			jScrollPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
			formPanel.add(jScrollPane, valueAreaConstraints);
			formPanel.add(this.warnUpLabel, warnUpLabelConstraints);
			formPanel.add(this.warnDownLabel, warnDownLabelConstraints);
			formPanel.add(this.getWarnUpField(), warnUpFieldConstraints);
			formPanel.add(this.getWarnDownField(), warnDownFieldConstraints);
			formPanel.add(this.failureUpLabel, failureUpLabelConstraints);
			formPanel.add(this.failureDownLabel, failureDownLabelConstraints);
			formPanel.add(this.getFailureUpField(), failureUpFieldConstraints);
			formPanel.add(this.getFailureDownField(), failureDownFieldConstraints);
			formPanel.add(this.refreshLabel, refreshLabelConstraints);
			formPanel.add(this.getRefreshField(), refreshFieldConstraints);
		}
		return formPanel;
	}

	/**
	 * 构建按钮面板
	 */
	private JPanel buildButtonPanel() {
		if (buttonPanel == null) {
			// OK takes the default grid cell and Cancel sits in column 1 beside it.
			GridBagConstraints okButtonConstraints = new GridBagConstraints();
			okButtonConstraints.ipadx = 0;
			GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
			cancelButtonConstraints.gridx = 1;
			cancelButtonConstraints.gridy = 0;
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.setPreferredSize(new Dimension(180, 50));
			buttonPanel.add(this.getOkButton(), okButtonConstraints);
			buttonPanel.add(this.getCancelButton(), cancelButtonConstraints);
		}
		return buttonPanel;
	}

	/**
	 * 获取设备测点类型
	 */
	private JComboBox getTypeCombo() {
		if (typeCombo == null) {
			// The item listener registered here has an empty itemStateChanged body, so changing
			// the type does not alter the form.
			typeCombo = new JComboBox(new String[] { "实数", "SQL", "自定义类", "测点名" });
			typeCombo.setPreferredSize(new Dimension(100, 27));
			typeCombo.addItemListener(this);
		}
		return typeCombo;
	}

	/**
	 * 获取测点值文本域
	 */
	private JTextArea getValueArea() {
		if (valueArea == null) {
			valueArea = new JTextArea();
			valueArea.setLineWrap(true);
		}
		return valueArea;
	}

	/**
	 * 获取报警信息配置，报警上限文本框
	 */
	private JTextField getWarnUpField() {
		if (warnUpField == null) {
			warnUpField = new JTextField();
			warnUpField.setPreferredSize(new Dimension(200, 22));
		}
		return warnUpField;
	}

	/**
	 * 获取报警信息配置，报警下限文本框
	 */
	private JTextField getWarnDownField() {
		if (warnDownField == null) {
			warnDownField = new JTextField();
			warnDownField.setPreferredSize(new Dimension(200, 22));
		}
		return warnDownField;
	}

	/**
	 * 获取故障信息配置，故障上限文本框
	 */
	private JTextField getFailureUpField() {
		if (failureUpField == null) {
			failureUpField = new JTextField();
			failureUpField.setPreferredSize(new Dimension(200, 22));
		}
		return failureUpField;
	}

	/**
	 * 获取故障信息配置，故障下限文本框
	 */
	private JTextField getFailureDownField() {
		if (failureDownField == null) {
			failureDownField = new JTextField();
			failureDownField.setPreferredSize(new Dimension(200, 22));
		}
		return failureDownField;
	}

	/**
	 * 刷新频率配置
	 */
	private JTextField getRefreshField() {
		if (refreshField == null) {
			refreshField = new JTextField();
			refreshField.setPreferredSize(new Dimension(100, 22));
		}
		return refreshField;
	}

	/**
	 * 获取确定按钮
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("确定");
			// actionPerformed dispatches on these command strings, not on the button objects.
			okButton.setActionCommand("Confirm");
			okButton.setMnemonic(KeyEvent.VK_UNDEFINED);
			okButton.setPreferredSize(new Dimension(90, 28));
			okButton.addActionListener(this);
		}
		return okButton;
	}

	/**
	 * 获取取消按钮
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("取消");
			cancelButton.setActionCommand("Cancel");
			cancelButton.setPreferredSize(new Dimension(90, 28));
			cancelButton.addActionListener(this);
		}
		return cancelButton;
	}

	/**
	 * 按钮事件监听
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Cancel hides the dialog without saving. Confirm hides it only when addMeaPoint succeeds,
		// otherwise the dialog stays open for correction.
		String actionCommand = e.getActionCommand();
		if ("Cancel".equals(actionCommand)) {
			dialog.setVisible(false);
		} else if ("Confirm".equals(actionCommand)) {
			if (this.addMeaPoint()) {
				dialog.setVisible(false);
			}
		}
	}

	/**
	 * 添加测点
	 */
	public boolean addMeaPoint() {
		// Returns false, leaving the dialog open, when there is no canvas or a new point has an
		// empty value.
		DrawCanvas canvas = this.drawAdapter.getDrawCanvas();
		if (canvas == null)
			return false;
		String meaType = (String) typeCombo.getSelectedItem();
		String meaValue = valueArea.getText();
		String warnUp = warnUpField.getText();
		String warnDown = warnDownField.getText();
		String failureUp = failureUpField.getText();
		String failureDown = failureDownField.getText();
		String refreshTime = refreshField.getText();
		// Only new points must have a value; editing with an empty value falls through and removes
		// the point keys further down.
		if (newPoint) {
			// 校验测点信息是否为空
			if (meaValue == null || meaValue.trim().equals("")) {
				JOptionPane.showConfirmDialog(dialog.getParent(), "请填写测点值，并且必须符合所选的测点值类型！", "请填写测点值！",
						JOptionPane.DEFAULT_OPTION);
				return false;
			}
		}

		// 坐标
		JFPoint p = canvas.getViewCenter();
		// 获取选择的图形对象
		JFEllipse node = null;
		Selection selection = this.drawAdapter.getDrawCanvas().getSelection();
		AbstractShape shape = null;
		// A new point takes the one selected shape, else a new ellipse is created; editing
		// updates the first selected shape, whose data the dialog shows.
		if (selection.getList().getList().size() == 1 || (!newPoint && selection.size() > 0)) {
			// For example, a new point with two shapes selected gets a fresh ellipse, while an
			// edit with two selected updates the first.
			shape = (AbstractShape) selection.getList().getList().get(0);
		}
		if (shape == null) {
			// 创建一个默认的测点，没有模板
			node = new JFEllipse(10.0, 10.0, 25.0, 25.0);
			JFPoint cp = node.getBounds().getCenter();
			node.setShowDesign(false);
			double x = p.getX() - cp.getX();
			double y = p.getY() - cp.getY();
			node.moveBy(x, y);
			// 填充样式
			node.getFillFormat().setFillStyle(FillFormat.FILL_SOLID);
			node.getLineFormat().setLineWidth(0);
			// Label offsets are taken from the view-centre coordinates plus a fixed shift.
			node.getLabel().setXOffset(p.getX() + 30);
			node.getLabel().setYOffset(p.getY() + 4);

			JFPage page = canvas.getDrawPage();
			ObjectList list = page.getCurrentLayer().getShapeList();
			// Assigns an object id that is new in the current layer's shape list before the node
			// is added.
			JFClipboard.finishLoading(node, list.newObjectId());
			node.setZoomScale(page.getZoomScale());

			// 添加到图形列表中
			try {
				// If registration or adding throws, the exception is dropped and the method still
				// configures node below.
				canvas.getOperationManager().addNew(node, null, null);
				// 加入当前图层并选中
				list.add(node);
				canvas.getSelection().clear();
				canvas.getSelection().getList().add(node);

				// 重绘
				canvas.repaint();
			} catch (Exception ex) {
			}
		}
		AbstractShape realShape = shape != null ? shape : node;
		// 默认测点图形颜色为绿色
		if (realShape.getFillFormat() != null) {
			// Both new and existing target shapes are filled green when they have a fill format.
			realShape.getFillFormat().setFillColor(Color.green);
		}
		// 获取绑定信息
		HashMap hm = ObvilorUtil.getBindData(realShape.getBindInfo());
		// 配置数据
		if (meaValue != null && !meaValue.trim().equals("")) {
			hm.put("meaType", meaType);
			hm.put("meaValue", meaValue);
			hm.put("warnUp", warnUp);
			hm.put("warnDown", warnDown);
			hm.put("failureUp", failureUp);
			hm.put("failureDown", failureDown);
			hm.put("refreshTime", refreshTime);
		} else {
			hm.remove("meaType");
			hm.remove("meaValue");
			hm.remove("warnUp");
			hm.remove("warnDown");
			hm.remove("failureUp");
			hm.remove("failureDown");
			hm.remove("refreshTime");
		}
		// 绑定信息数据
		realShape.setBindInfo(ObvilorUtil.getBindInfo(hm));
		// 放入刷新数据map列表中管理
		ObvilorUtil.getInstance().getRefreshDataMap().put(realShape.getObjectId(), realShape);
		this.drawAdapter.getDrawCanvas().getDrawPage().setModified(true);
		return true;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}
}
