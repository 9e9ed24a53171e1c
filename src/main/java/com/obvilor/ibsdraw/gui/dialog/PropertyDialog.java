package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.base.ObjectList;
import com.obvilor.ibsgraph.shape.base.Property;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This dialog allows user to edit the properties of a shape.
 */
public class PropertyDialog extends JDialog implements ActionListener {
    ////////////////////////
    // private attributes //
    ////////////////////////

    /**
     * static instance of this dialog
     */
    private static PropertyDialog instance;

    /**
     * to edit the property list
     */
    private static JTable propertyTable;

    /**
     * to model the property as a table
     */
    private static MyTableModel tableModel;

    /**
     * flag of confirming
     */
    private static boolean confirmed = false;

    /**
     * target shape
     */
    private static AbstractShape targetShape;

    /**
     * properties
     */
    private static ObjectList properties;

    /**
     * confirm button. A reference is needed to set it as the default button when this dialog
     * pops up. Then you can hit 'Enter' to confirm.
     */
    private JButton confirmButton;

    //////////////////////
    // public interface //
    //////////////////////

    /**
     * Ask the user for the new properties for a shape.
     *
     * @param frame the frame this dialog depends on
     * @param shape target shape whose properties need to be revised
     * @return true if the properties are revised and confirmed
     */
    public static boolean getNewProperties(Frame frame, AbstractShape shape) {
        return getNewProperties(frame, null, shape);
    }

    /**
     * Ask the user for the new properties for a shape.
     *
     * @param frame the frame this dialog depends on
     * @param comp  the component this dialog pops up nearby
     * @param shape target shape whose properties need to be revised
     * @return true if the properties are revised and confirmed
     */
    public static boolean getNewProperties(Frame frame, Component comp, AbstractShape shape) {
        return showDialog(frame, comp, shape);
    }

    ////////////////////////
    // private interfaces //
    ////////////////////////

    private static boolean showDialog(Component frameComp, Component compForPosition, AbstractShape shape) {
        Frame frame = JOptionPane.getFrameForComponent(frameComp);
        instance = new PropertyDialog(frame, compForPosition,
                CADResource.getString("dialog.property"), shape);
        confirmed = false;
        instance.setVisible(true);
        instance.dispose();
        // The dialog is modal, so setVisible(true) blocks until actionPerformed hides it; only
        // then is the static confirmed flag read. Closing the window by its frame control leaves
        // it false.
        return confirmed;
    }

    /**
     * Constructor.
     *
     * @param frame      the frame for the dialog
     * @param compForPos the component this dialog positions nearby
     * @param title      the title of the dialog
     * @param shape      which shape's property are editing
     */
    private PropertyDialog(Frame frame, Component compForPos, String title, AbstractShape shape) {
        super(frame, title, true);
        try {
            targetShape = shape;
            // The table edits a clone of the shape's list, so the shape itself is changed only on
            // Confirm. If cloning throws, properties keeps its value from the previous dialog, or
            // stays null on first use.
            properties = (ObjectList) shape.getPropertyList().clone();
        } catch (Exception e) {
        }

        JButton cancelButton, newButton, removeButton;
        Container contentPane;

        // Set up buttons.
        final Dimension buttonSize = new Dimension(120, 25);
        cancelButton = new JButton(CADResource.getString("button.cancel"));
        cancelButton.setFont(GUIConst.FONT_BUTTON);
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.setPreferredSize(buttonSize);

        confirmButton = new JButton(CADResource.getString("button.confirm"));
        confirmButton.setFont(GUIConst.FONT_BUTTON);
        confirmButton.setActionCommand("Confirm");
        confirmButton.addActionListener(this);
        confirmButton.setPreferredSize(buttonSize);

        getRootPane().setDefaultButton(confirmButton);

        newButton = new JButton(CADResource.getString("button.new"));
        newButton.setFont(GUIConst.FONT_BUTTON);
        newButton.setActionCommand("New");
        newButton.setPreferredSize(buttonSize);
        newButton.addActionListener(this);

        removeButton = new JButton(CADResource.getString("button.remove"));
        removeButton.setFont(GUIConst.FONT_BUTTON);
        removeButton.setActionCommand("Remove");
        removeButton.setPreferredSize(buttonSize);
        removeButton.addActionListener(this);

        // Set up scrollable table for properties.
        final Dimension tableSize = new Dimension(400, 200);
        tableModel = new MyTableModel(properties);
        propertyTable = new JTable(tableModel);
        propertyTable.setPreferredScrollableViewportSize(tableSize);
        propertyTable.setFillsViewportHeight(true);
        propertyTable.setRowHeight(20);
        sizeColumns(propertyTable);
        setTypeComboColumn(propertyTable, propertyTable.getColumnModel().getColumn(1));

        // Select the last line of the tables.
        int lastRow = propertyTable.getRowCount() - 1;
        // The model always holds at least one row because setProperties adds an empty Property to
        // an empty list, so lastRow is never negative here.
        propertyTable.setRowSelectionInterval(lastRow, lastRow);

        // Create the scroll pane.
        JScrollPane scrollPane = new JScrollPane(propertyTable);
        scrollPane.setAlignmentX(0.0f);

        // Set up table panel. It includes a label, and the scroll pane.
        JPanel propertyPanel = new JPanel();
        propertyPanel.setLayout(new BoxLayout(propertyPanel, BoxLayout.Y_AXIS));

        JLabel label = new JLabel(CADResource.getString("label.property.propertylist"));
        label.setFont(GUIConst.FONT_LABEL);
        propertyPanel.add(label);
        propertyPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        propertyPanel.add(scrollPane);

        propertyPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Set up button panel. It includes 4 horizontal buttons.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        buttonPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        buttonPanel.add(newButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(removeButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(30, 0)));
        buttonPanel.add(confirmButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(cancelButton);

        // Layout the content pane.
        contentPane = getContentPane();
        contentPane.add(propertyPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        pack();
        setSize(new Dimension(400, 300));
        setResizable(false);
        setLocationRelativeTo(compForPos);
    }

    /**
     * Stop editing on the combo box and text fields.
     */
    private void stopEditing() {
        // Starting an edit on another cell makes JTable stop the active editor and store its value
        // through setValueAt, so text still being typed, or a combo choice, reaches the model
        // before rows are read.
        propertyTable.editCellAt(0, 0);
        propertyTable.editCellAt(0, 1);
        // The last editor is stopped too, so it cannot write row 0's old type into the row that
        // takes row 0's place after a removal.
        if (propertyTable.isEditing())
            propertyTable.getCellEditor().stopCellEditing();
    }

    /**
     * The actionPerformed() Method.
     *
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        final String command = event.getActionCommand();

        if ("Confirm".equals(command)) {
            // Stop editing
            stopEditing();
            List temp = new ArrayList();
            temp.add(targetShape);
            if (ShapeSettingDialog.getDisableModifyingProperties(temp, true)) { //not allow to perform any action
                JOptionPane.showMessageDialog(null,
                        CADResource.getString("dialog.shapesetting.modificationdisabled"),
                        CADResource.getString("sys.warn"), JOptionPane.ERROR_MESSAGE);
                confirmed = false;
            } else {
                // Confirm and set propertyList
                ObjectList objectList = tableModel.getProperties();
                // getProperties drops rows whose name, value and comment are all empty, so blank
                // rows, including the default one, are never written to the shape.
                targetShape.getPropertyList().setList(objectList.getList());
                confirmed = true;
            }
            // The dialog is hidden in both branches, so a refused modification still closes it and
            // returns false.
            instance.setVisible(false);
        } else if ("Cancel".equals(command)) {
            confirmed = false;
            instance.setVisible(false);
        } else if ("New".equals(command)) {
            try {
                // Stop editing
                stopEditing();
                // Insert a row and make it Selected
                properties = tableModel.getProperties();
                properties.add(new Property());
                tableModel.setProperties(properties);

                propertyTable.repaint();
                // The new row is last because the table mirrors the list order, so selecting size
                // - 1 puts the caret on it for immediate editing.
                int lastRow = properties.size() - 1;
                propertyTable.setRowSelectionInterval(lastRow, lastRow);
                propertyTable.editCellAt(lastRow, 0);
            } catch (Exception e) {
            }
        } else if ("Remove".equals(command)) {
            int index = propertyTable.getSelectedRow();
            if (index < 0) return;
            try {
                // Stop editing
                stopEditing();
                // Empty the selected row, then rebuild the list from the table, so the edits of
                // the other rows stay; getProperties drops empty rows
                tableModel.setValueAt("", index, 0);
                tableModel.setValueAt("", index, 2);
                tableModel.setValueAt("", index, 3);
                properties = tableModel.getProperties();
                tableModel.setProperties(properties);

                propertyTable.repaint();
                // After removal, selection moves to the row above, or row 0 when the first row was
                // removed; since setProperties always keeps at least one row, row 0 exists.
                int selectedRow = index - 1;
                if (selectedRow < 0) selectedRow = 0;
                propertyTable.setRowSelectionInterval(selectedRow, selectedRow);
                propertyTable.editCellAt(selectedRow, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Set the width of the columns of the property table.
     *
     * @param table backing table.
     */
    private void sizeColumns(JTable table) {
        MyTableModel model = (MyTableModel) table.getModel();
        Component comp;
        int headerWidth = 0;
        int cellWidth = 0;
        Object[] longValues = model.longValues;
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();

        // The model always exposes four columns, matching columnNames and longValues.
        final int COL_NUM = 4;
        for (int i = 0; i < COL_NUM; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);
            headerWidth = comp.getPreferredSize().width;

            // Each column gets the wider of its header text and a sample value, e.g. a header 60
            // px wide against a sample 45 px wide gives 60.
            comp = table.getDefaultRenderer(model.getColumnClass(i)).getTableCellRendererComponent(table, longValues[i], false, false, 0, i);
            cellWidth = comp.getPreferredSize().width;

            column.setPreferredWidth(Math.max(headerWidth, cellWidth));
        }
    }

    /**
     * Set the given column to use a combo box of property types.
     *
     * @param table  backing table
     * @param column the type column
     */
    public void setTypeComboColumn(JTable table, TableColumn column) {
        // Set up the editor for the type column cells.
        JComboBox comboBox = new JComboBox();
        comboBox.setFont(GUIConst.FONT_BUTTON);
        Iterator it = Property.getTypeDescList().iterator();
        while (it != null && it.hasNext()) {
            comboBox.addItem((String) it.next());
        }
        column.setCellEditor(new DefaultCellEditor(comboBox));

        // Set up tool tips for the type cells.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setToolTipText(CADResource.getString("label.property.clickforcombo"));
        column.setCellRenderer(renderer);
    }

    /**
     * Inner class: model for the property table.
     */
    class MyTableModel extends AbstractTableModel {
        private String[] columnNames = {CADResource.getString("label.property.name"),
                CADResource.getString("label.property.type"),
                CADResource.getString("label.property.value"),
                CADResource.getString("label.property.comments")};

        public final Object[] longValues = {"012345", "0123456", "01234567", "01234567"};
        private Object[][] rows = new Object[0][];

        public MyTableModel(ObjectList objectList) {
            super();
            setProperties(objectList);
            fireTableStructureChanged();
        }

        public void setProperties(ObjectList objectList) {
            int size = objectList.size();
            // An empty list gets one blank Property so the table always has a row 0;
            // getColumnClass and the initial row selection depend on that.
            if (size == 0) { //added one element by default
                try {
                    objectList.add(new Property());
                    size = 1;
                } catch (Exception e) {
                }
            }
            // The iterator fills rows by position, so the array size must equal the list size,
            // including the added default element.
            rows = new Object[size][4];

            int i = 0;
            Iterator it = objectList.getList().iterator();
            while (it != null && it.hasNext()) {
                Property p = (Property) it.next();
                rows[i][0] = p.getName();
                rows[i][1] = Property.getDescByType(p.getType());
                rows[i][2] = p.getValue();
                rows[i][3] = p.getComment();
                i++;
            }
        }

        public ObjectList getProperties() {
            try {
                ObjectList objectList = new ObjectList();
                for (int i = 0; i < rows.length; i++) {
                    Property p = new Property();
                    p.setName((String) rows[i][0]);
                    p.setType(Property.getTypeByDesc((String) rows[i][1]));
                    p.setValue((String) rows[i][2]);
                    p.setComment((String) rows[i][3]);
                    // A row is kept when any of name, value or comment is non-empty; the type
                    // alone does not keep a row.
                    if (!p.getName().equals("") || !p.getValue().equals("") || !p.getComment().equals(""))
                        objectList.add(p);
                }
                return objectList;
            } catch (Exception e) {
                // On any failure, including a cell value that is not a String, this returns null,
                // and callers then fail on the null.
                return null;
            }
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return rows.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            return rows[row][col];
        }

        /*
          * JTable uses this method to determine the default renderer/
          * editor for each cell.
        */
        public Class getColumnClass(int c) {
            // The class comes from row 0, which always exists by the rule in setProperties; a null
            // cell in row 0 would throw here.
            return getValueAt(0, c).getClass();
        }

        /*
          * All cells are editable.
        */
        public boolean isCellEditable(int row, int col) {
            return true;
        }

        public void setValueAt(Object value, int row, int col) {
            // Edits change only this array; getProperties turns it back into Property objects.
            rows[row][col] = value;
            // fireTableCellUpdated notifies all listeners that the value
            // of the cell at [row, col] has been updated.
            fireTableCellUpdated(row, col);
        }
    }
}
