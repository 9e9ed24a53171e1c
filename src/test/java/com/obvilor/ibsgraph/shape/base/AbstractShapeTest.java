/*
 * Checks that scaling and rotation move a shape's ports together with its nodes, and that a group
 * passes a rotation on to its members. It also checks how contains() treats filled, hollow and
 * line shapes under a hit tolerance.
 */
package com.obvilor.ibsgraph.shape.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.line.JFLine;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.union.JFGroup;

import java.util.Arrays;

import org.junit.Test;

/**
 * 变换作用于节点和端口；选取判断
 */
public class AbstractShapeTest
{
    /** 矩形 (0,0,100,50)：节点为左上、右上、左下角，外加端口 (100,25) */
    private static JFRectangle rect()
    {
        JFRectangle r = new JFRectangle(JFRectangle.KIND_RECT, 0, 0, 100, 50);
        r.addPort(100, 25);
        return r;
    }

    /** xy 依次为各节点坐标，最后一对为端口 */
    private static void assertPoints(AbstractShape s, double... xy)
    {
        // Pairs up to the node count are compared with the nodes in order; any further pair i is
        // compared with port i - n.
        int n = s.getNodes().size();
        for (int i = 0; i < xy.length / 2; i++)
        {
            JFPoint p = i < n ? s.getNodes().get(i) : s.getPorts().get(i - n).point;
            assertEquals("x" + i, xy[2 * i], p.getX(), 1e-9);
            assertEquals("y" + i, xy[2 * i + 1], p.getY(), 1e-9);
        }
    }

    @Test
    public void transformsMapNodesAndPorts()
    {
        JFRectangle r = rect();
        // Scaling about (100,50) by 2 and 0.5 maps node (0,0) to (100 + (0 - 100) * 2, 50 + (0 -
        // 50) * 0.5) = (-100, 25), and the port (100,25) to (100, 37.5).
        r.scaleBy(100, 50, 2, 0.5);
        assertPoints(r, -100, 25, 100, 25, -100, 50, 100, 37.5);

        // 组合图形的成员一起变换；线端的端口与节点一致
        JFLine line = new JFLine(JFLine.KIND_LINE, 0, 0, 100, 0);
        JFGroup group = new JFGroup(Arrays.asList(new Object[]{line}));
        // Rotating about the origin by 90 takes the end (100,0) to (0,100); the last two pairs are
        // the line's two ports, which must land on the same points.
        group.rotateBy(0, 0, 90);
        assertPoints(line, 0, 0, 0, 100, 0, 0, 0, 100);
    }

    @Test
    public void hitTestsOnEdgeAndInside()
    {
        JFRectangle filled = rect();
        filled.getFillFormat().setFillStyle(1);
        // With tolerance 2, (101,10) lies 1 outside the right edge and still hits, while (110,10)
        // lies 10 outside and misses.
        assertTrue(filled.contains(new JFPoint(50, 25), 2));
        assertTrue(filled.contains(new JFPoint(101, 10), 2));
        assertFalse(filled.contains(new JFPoint(110, 10), 2));

        JFRectangle hollow = rect();
        hollow.getFillFormat().setFillStyle(0);
        // With fill style 0 the interior point misses, while a point 1 below the top edge hits the
        // outline.
        assertFalse(hollow.contains(new JFPoint(50, 25), 2));
        assertTrue(hollow.contains(new JFPoint(50, 1), 2));

        JFLine line = new JFLine(JFLine.KIND_LINE, 0, 0, 100, 0);
        assertTrue(line.contains(new JFPoint(50, 1.5), 2));
        assertFalse(line.contains(new JFPoint(50, 10), 2));
    }
}
