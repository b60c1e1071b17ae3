/*
 * Shows an object's annotated getters and setters as a two-column table of label and value, and
 * writes edits back into the object by reflection. setBean hands the object to the inner
 * PropertyModel, which rebuilds one Property row per name found on PropertyAnnotation-marked get,
 * set and isEditable methods. The table asks the model which editor and renderer fit each row's
 * value type and whether a row may be edited. After each successful write, the model calls
 * propertyChanged on design.
 */
package com.cyrotra.design;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PropertyEditor extends JTable {

	Object bean;
	PropertyModel model;
	public BaseReportDesign design;
	public PropertyEditor() {
		model = new PropertyModel();
		// Makes JTable commit an open edit when the table loses focus, so a typed value reaches
		// setValueAt even without Enter.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		JTextField tf = new JTextField();
		tf.setBorder(BorderFactory.createEmptyBorder());
		// Registered for Object.class, so the borderless text field serves every class that has no
		// more specific default editor.
		setDefaultEditor(Object.class, new DefaultCellEditor(tf));
		
		setModel(model);
		setTableHeader(null);
	}

	/**
	 * Alignment rows get a fresh combo box over Alignment.LIST, starting at the current value; the
	 * chosen item comes back through setValueAt just like typed text.
	 */
	public TableCellEditor getCellEditor(int row, int column) {
		Class editorClass = model.getEditorClass(row);
		if(Alignment.class == editorClass) {
			return new DefaultCellEditor(
					new JComboBox(
							new PropertyComboModel(
									Alignment.LIST, 
									model.getProperty(row))));
		} else 
			return getDefaultEditor(model.getEditorClass(row));
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		// Only the value column is rendered by property type (a Boolean shows as JTable's check
		// box); labels use the standard renderer.
		return column == 1 ? getDefaultRenderer(model.getEditorClass(row)) : super.getCellRenderer(row, column);
	}
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(row, column);
	}

	public void setBean(Object bean) {
		this.bean = bean;
		model.update();
		model.fireTableDataChanged();
	}
	class Property {
		String name;
		String label;
		Method get, set, editable;
		Class returnType;
		String[] lookup;
		
		/**
		 * Returns null when there is no getter or the call throws.
		 */
		public Object doGet() {
			try {
				if(get == null)
					return null;
				return get.invoke(bean);
			} catch (Exception e) {
				return null;
			}
		}
		
		/**
		 * With no isEditable method the row is editable; a null result or any exception makes it
		 * read-only.
		 */
		public boolean isEditable() {
			if(editable == null)
				return true;
			try {
				Boolean val = (Boolean)editable.invoke(bean);
				return val != null ? val.booleanValue() : false;
			}catch(Exception e) {
				return false;
			}
		}
	}

	private static Map<Class, Class> primitives = new HashMap<Class, Class>(10);
	static {
		primitives.put(Boolean.TYPE, Boolean.class);
		primitives.put(Byte.TYPE, Byte.class);
		primitives.put(Character.TYPE, Character.class);
		primitives.put(Double.TYPE, Double.class);
		primitives.put(Float.TYPE, Float.class);
		primitives.put(Integer.TYPE, Integer.class);
		primitives.put(Long.TYPE, Long.class);
		primitives.put(Short.TYPE, Short.class);
	}
	class PropertyModel extends DefaultTableModel {
		List<Property> list = new ArrayList<Property>();

		PropertyAnnotation findAnnotation(Annotation[] annotationsIn) {
			for(Annotation a: annotationsIn) {
				if(a instanceof PropertyAnnotation) {
					return (PropertyAnnotation)a;
				}
			}
			return null;
		}

		/**
		 * Interfaces and arrays give null, so such rows have no type-specific editor. Primitives
		 * map to wrappers, so int becomes Integer.class, which the Integer parsing in setValueAt
		 * and JTable's class-keyed defaults rely on.
		 */
		Class getReturnType(Class returnType) {
			if(returnType.isInterface() || returnType.isArray()) {
				return null;
			} else if(returnType.isPrimitive()) {
				returnType = primitives.get(returnType);
			}
			return returnType;
		}

		public void update() {
			list.clear();
			if(bean == null)
				return;
			Method[] methods = bean.getClass().getMethods();
			// first pass collects inherited properties, second pass the rest
			for(int pass=0; pass < 2; pass++) {
				for(Method m: methods) {

					// Pass 1 takes every method again, inherited ones included; rows are matched
					// by name, so a second visit only reassigns the same method.
					if(pass == 0 && m.getDeclaringClass() == bean.getClass()) {
						continue;
					}
					if(m.getName().startsWith("get") || 
							m.getName().startsWith("set")
							|| m.getName().startsWith("isEditable")) {
						PropertyAnnotation ano = findAnnotation(m.getAnnotations());

						if(ano == null)
							continue;
						// The isEditable prefix is 10 characters and get/set are 3, so
						// isEditableWidth, getWidth and setWidth all join the row named Width.
						String name = m.getName().startsWith("is") ? 
								m.getName().substring(10) : m.getName().substring(3);
								Property p = null;
								for(Property pp: list) {
									if(pp.name.equals(name)) {
										p = pp;
										break;
									}
								}
								if(p == null) {
									p = new Property();
									p.name = name;
									list.add(p);
								}
								// The first non-empty label seen for a name is kept.
								if(p.label == null || p.label.length() == 0) {
									p.label = ano.label();
								}
								if(m.getName().startsWith("get")) {
									p.returnType = getReturnType(m.getReturnType());
									p.get = m;
								} else  if(m.getName().startsWith("is")) {
									p.editable = m;
								} else {
									p.set = m;
								}
					}
				}
			}
		}

		public Class getEditorClass(int row) {
			if(row >= list.size())
				return null;
			return list.get(row).returnType;
		}

		public Property getProperty(int row) {
			return list.get(row);
		}

		public boolean isCellEditable(int row, int column) {
			// Only the value column of a row with a setter is editable, and even then an
			// isEditable method can turn it off.
			boolean ret = column == 1 && list.get(row).set != null;
			Property p = getProperty(row);
			if(ret && p.editable != null) {
				return p.isEditable();
			}

			return ret;
		}
		public Object getValueAt(int row, int column) {
			if(row >= list.size() || column >= 2) {
				return null;
			}
			switch(column) {
			case 0:
				return list.get(row).label;
			case 1:
				return list.get(row).doGet();
			default:
				return null;
			}
		}
		public void setValueAt(Object aValue, int row, int column) {
			if(row >= list.size() || column >= 2) {
				return;
			}
			try {
				if (list.get(row).set != null) {
					// Integer rows get the text parsed. If parsing fails, the text goes to the
					// setter unchanged; any exception from the call is printed, and
					// propertyChanged is then skipped.
					if (list.get(row).returnType == Integer.class) {
						try {
							aValue = Integer.parseInt(aValue.toString());
						} catch (Exception e) {
							
						}
					}
					list.get(row).set.invoke(bean, aValue);
					design.propertyChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int getColumnCount() {
			return 2;
		}


		public int getRowCount() {
			return list != null ? list.size() : 0;
		}

	}

	/**
	 * Holds the Alignment selection, starting at the property's current value; JTable writes it
	 * back through setValueAt when editing stops. List listeners are not kept, since the list is
	 * never replaced.
	 */
	public class PropertyComboModel implements ComboBoxModel {
		Object[] list;
		Object selected;
		Property property;

		public PropertyComboModel(Object[] list, Property property) {
			this.list = list;
			this.property = property;
			selected = property.doGet();
		}

		public void setSelectedItem(Object anItem) {
			selected = anItem;
		}

		public Object getSelectedItem() {
			return selected;
		}

		public void addListDataListener(ListDataListener l) {
		}

		public Object getElementAt(int index) {
			return list[index];
		}

		public int getSize() {
			return list.length;
		}

		public void removeListDataListener(ListDataListener l) {
		}

	}
}
