package com.obvilor.ibsgraph.shape.base;

import static org.junit.Assert.assertEquals;

import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;

import org.junit.Test;

/**
 * 属性列表，按 PropertyDialog 的用法：编辑克隆的列表，确认时再写回图形
 */
public class PropertyListTest
{
    @Test
    public void dialogEditsADeepCloneAndRemovesByIndex()
    {
        AbstractShape shape = new JFRectangle(JFRectangle.KIND_RECT, 0, 0, 10, 10);
        Property p = new Property();
        p.setName("电压");
        p.setType(Property.TYPE_DOUBLE);
        p.setValue("220");
        shape.getPropertyList().add(p);
        shape.getPropertyList().add(new Property());

        ObjectList edited = (ObjectList) shape.getPropertyList().clone();
        ((Property) edited.get(0)).setValue("380");
        edited.removeByIndex(1);
        assertEquals("220", p.getValue());
        assertEquals(2, shape.getPropertyList().size());

        shape.getPropertyList().setList(edited.getList());
        assertEquals(1, shape.getPropertyList().size());
        assertEquals("380", ((Property) shape.getPropertyList().get(0)).getValue());
    }

    @Test
    public void typeDescriptionsRoundTrip()
    {
        for (int type = 0; type < Property.getTypeDescList().size(); type++)
            assertEquals(type, Property.getTypeByDesc(Property.getDescByType(type)));
        assertEquals(Property.TYPE_STRING, Property.getTypeByDesc("?"));
    }
}
