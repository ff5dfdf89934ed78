/*
 * Runs the gear activity under Robolectric and checks its screen: the parameter table text, how an
 * edit is clipped and shown back, section handles, label focus, SVG and STL export through content
 * URIs, and the help menu. Each test first calls start, which builds a fresh activity into
 * controller, and the @After method tears it down again. installViewer must run before start,
 * because without an app to take the files the export buttons are disabled.
 */
package jp.nortatra.makething;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.EditorInfo;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import jp.nortatra.makegear.MakeGearActivity;
import jp.nortatra.math.Plane3DFloat;
import jp.nortatra.math.Point2DFloat;
import jp.nortatra.math.Triangle3DFloat;

/**
 * Starts the launcher activity as the host does and uses its screen (jobs 1-10).
 */
@RunWith(RobolectricTestRunner.class)
public class MakeGearActivityTest {

    /**
     * Set by start and read by destroy. It stays null when a test fails before the activity is
     * built, and destroy checks for that.
     */
    private ActivityController<MakeGearActivity> controller;

    /**
     * Returns the activity as MakeThingActivity so tests reach the shared fields, such as
     * parameters, model and the vertex buffers.
     */
    private MakeThingActivity start() throws Exception {
        // Each test is a new process to the app: FileProvider's static cache still holds the
        // previous test's cache folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so reflection opens it and get(null) reads it; the map is
        // then cleared in place.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // setup runs create, start, postCreate, resume and visible, so the table and buffers exist
        // when it returns.
        controller = Robolectric.buildActivity(MakeGearActivity.class).setup();
        return controller.get();
    }

    @After
    public void destroy() {
        // Ends the GL thread of the GLSurfaceView.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Installs another app that views and receives any file, as the host's part. */
    private void installViewer() throws Exception {
        // The component is registered with the shadow package manager of the test application, so
        // intent resolution inside the activity finds it.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Viewer");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_SEND);
        filter.addDataType("*/*");
        pm.addIntentFilterForActivity(viewer, filter);
    }

    /**
     * Joins each child's text in brackets. Every child is cast to TextView, so a row holding any
     * other kind of view throws ClassCastException.
     */
    private static String row(TableRow row) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            sb.append('[').append(((TextView) row.getChildAt(i)).getText()).append(']');
        }
        return sb.toString();
    }

    /**
     * Rows of a collapsed section have no children and give empty text, so they are left out and
     * the expected strings list only the rows on screen.
     */
    private static String table(MakeThingActivity activity) {
        TableLayout table = activity.findViewById(R.id.parameters);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            String text = row((TableRow) table.getChildAt(i));
            if (!text.isEmpty()) sb.append(text).append('\n');
        }
        return sb.toString();
    }

    /**
     * Walks parameters in order. A parameter with a group starts a section, and the flag holds
     * until the next one, which tells apart a name like width that appears in both Gear and Shaft.
     * An unknown name fails the test with an AssertionError carrying it.
     */
    private static MakeThingActivity.Parameter parameter(MakeThingActivity activity, String group, String name) {
        boolean inGroup = false;
        for (MakeThingActivity.Parameter parameter : activity.parameters) {
            if (parameter.define.group != null) inGroup = group.equals(parameter.define.group);
            if (inGroup && name.equals(parameter.define.name)) return parameter;
        }
        throw new AssertionError(name);
    }

    @Test
    public void startShowsCollapsedSectionsAndBuffersTheModel() throws Exception {
        MakeThingActivity activity = start();
        // A section header shows + when it has optional rows to open and an empty handle
        // otherwise; the optional rows are hidden at start.
        assertEquals("[Tooth][+]\n"
                + "[module][8][mm]\n"
                + "[rolling circle][4][mm]\n"
                + "[clearance][0.01][mm]\n"
                + "[Gear][]\n"
                + "[number of teeth][10][]\n"
                + "[width][3][mm]\n"
                + "[Shaft][+]\n"
                + "[width][6][mm]\n"
                + "[D cut][0][mm]\n", table(activity));

        // Job 5: the renderer draws the model's triangles and the two of the mount board.
        int triangles = activity.model.size();
        assertTrue(triangles > 0);
        // Nine floats per triangle (three vertices of x, y and z), for the model plus the two
        // board triangles.
        assertEquals(9 * (triangles + 2), activity.bufferVertex.capacity());
        assertEquals(9 * (triangles + 2), activity.bufferNormal.capacity());
        // The model's first triangle opens both buffers; the buffers hold floats, hence the 1e-4
        // tolerance.
        Triangle3DFloat first = activity.model.get(0);
        Plane3DFloat[] vertices = {first.v1, first.v2, first.v3};
        for (int i = 0; i < 3; i++) {
            Plane3DFloat v = vertices[i];
            assertEquals(v.px, activity.bufferVertex.get(3 * i), 1e-4);
            assertEquals(v.py, activity.bufferVertex.get(3 * i + 1), 1e-4);
            assertEquals(v.pz, activity.bufferVertex.get(3 * i + 2), 1e-4);
            assertEquals(v.vx, activity.bufferNormal.get(3 * i), 1e-4);
            assertEquals(v.vy, activity.bufferNormal.get(3 * i + 1), 1e-4);
            assertEquals(v.vz, activity.bufferNormal.get(3 * i + 2), 1e-4);
        }
        // The board's floats follow the model's, so index 9 * triangles + 3 is the x of the second
        // vertex of the first board triangle.
        assertEquals(85.6f, activity.bufferVertex.get(9 * triangles + 3), 0);
        // Offset 17 past the model is the z of the third vertex normal of the second board
        // triangle, which points along +z.
        assertEquals(1f, activity.bufferNormal.get(9 * triangles + 17), 0);

        // Without an app to take the files, the export buttons are disabled.
        assertFalse(activity.findViewById(R.id.view2DBtn).isEnabled());
        assertFalse(activity.findViewById(R.id.send3DBtn).isEnabled());
    }

    @Test
    public void editIsClippedByTheGearAndShownBack() throws Exception {
        MakeThingActivity activity = start();
        MakeThingActivity.Parameter module = parameter(activity, "Tooth", "module");
        MakeThingActivity.Parameter teeth = parameter(activity, "Gear", "number of teeth");
        int before = activity.model.size();

        module.text.setText("100");
        teeth.text.setText("");
        // Done on one field applies every field at once, so the blank teeth field is read in the
        // same pass.
        module.text.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // A module of 100 would make the pitch diameter 1000: the gear keeps 40 (400 / 10 teeth).
        assertEquals("40", module.text.getText().toString());
        // The empty field fell back to its initial value.
        assertEquals("10", teeth.text.getText().toString());
        // The new module changes the outline, so the model and both buffers are rebuilt to the new
        // triangle count.
        assertNotEquals(before, activity.model.size());
        assertEquals(9 * (activity.model.size() + 2), activity.bufferVertex.capacity());

        // A lone sign is no number: the gear keeps its values and the field shows them again.
        MakeThingActivity.Parameter clearance = parameter(activity, "Tooth", "clearance");
        clearance.text.setText("-");
        clearance.text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("0.01", clearance.text.getText().toString());
        // Other fields keep the clipped 40 from the earlier edit.
        assertEquals("40", module.text.getText().toString());
    }

    @Test
    public void handleTogglesOptionalRows() throws Exception {
        MakeThingActivity activity = start();
        MakeThingActivity.Parameter rolling = parameter(activity, "Tooth", "rolling circle");
        MakeThingActivity.Parameter gear = parameter(activity, "Gear", "width");

        // Opening the Tooth section swaps the shared rolling circle for its outside and inside
        // values and adds the face and flank rows, whose clipped values print as doubles.
        rolling.handle.performClick();
        assertEquals("-", rolling.handle.getText().toString());
        assertTrue(table(activity).startsWith("[Tooth][-]\n"
                + "[module][8][mm]\n"
                + "[outside rolling circle][4][mm]\n"
                + "[inside rolling circle][4][mm]\n"
                + "[tooth face][2.0][mm]\n"
                + "[tooth flank][2.0][mm]\n"
                + "[clearance][0.01][mm]\n"));

        rolling.handle.performClick();
        assertEquals("+", rolling.handle.getText().toString());
        // Closing it again leaves the shared row with its three cells and empties the optional
        // rows.
        assertEquals(3, rolling.row.getChildCount());
        assertEquals(0, parameter(activity, "Tooth", "tooth face").row.getChildCount());

        // The Gear section has no optional rows.
        gear.handle.performClick();
        assertEquals("", gear.handle.getText().toString());
        assertEquals(3, gear.row.getChildCount());
    }

    @Test
    public void labelAndUnitFocusTheirField() throws Exception {
        MakeThingActivity activity = start();
        MakeThingActivity.Parameter width = parameter(activity, "Shaft", "width");
        MakeThingActivity.Parameter module = parameter(activity, "Tooth", "module");

        // Both the label and the unit cell pass a click on to the text field as focus.
        width.label.performClick();
        assertTrue(width.text.hasFocus());
        module.unit.performClick();
        assertTrue(module.text.hasFocus());
    }

    /**
     * Fails if the button is disabled. Otherwise returns the intent the shadow activity recorded,
     * or null when the click started nothing.
     */
    private Intent click(MakeThingActivity activity, int button) {
        assertTrue(activity.findViewById(button).isEnabled());
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void exportsSvgAndStlToOtherApps() throws Exception {
        installViewer();
        MakeThingActivity activity = start();
        File export = new File(activity.getCacheDir(), "export");

        Intent view2D = click(activity, R.id.view2DBtn);
        assertEquals(Intent.ACTION_VIEW, view2D.getAction());
        // Files are shared as content URIs of the app's FileProvider, not as file paths.
        assertEquals(Uri.parse("content://jp.nortatra.makegear.fileprovider/export/obj.svg"), view2D.getData());
        assertEquals("image/svg+xml", view2D.getType());
        assertTrue((view2D.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String svg = new String(Files.readAllBytes(new File(export, "obj.svg").toPath()), "UTF-8");
        assertTrue(svg.startsWith("<?xml"));
        // The title joins all eleven parameter values with spaces, hidden rows included.
        assertTrue(svg.contains("<title>MakeThing Gear 8 4 4 4 2.0 2.0 0.01 10 3 6 0</title>"));
        // Splitting on the polygon tag gives three pieces, so the file holds exactly two polygons:
        // the shaft and the tooth outline.
        assertEquals(3, svg.split("<polygon ").length);
        // SVG's y axis points down: each point is the outline's x and negated y.
        Point2DFloat[] outline = ((Drawing) activity.thing).getDraw()[0];
        // Reads the first polygon's points attribute, where points are split by commas and x is
        // split from y by a space.
        String[] points = svg.split("points=\"")[1].split("\"")[0].split(",");
        for (int i : new int[] {0, 1}) {
            String[] xy = points[i].split(" ");
            // A tolerance of 0 checks that the text parses back to the very same double.
            assertEquals(outline[i].x, Double.parseDouble(xy[0]), 0);
            assertEquals(-outline[i].y, Double.parseDouble(xy[1]), 0);
        }

        Intent send2D = click(activity, R.id.send2DBtn);
        assertEquals(Intent.ACTION_SEND, send2D.getAction());
        assertEquals(view2D.getData(), send2D.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent view3D = click(activity, R.id.view3DBtn);
        assertEquals(Intent.ACTION_VIEW, view3D.getAction());
        assertEquals(Uri.parse("content://jp.nortatra.makegear.fileprovider/export/obj.stl"), view3D.getData());
        File stl = new File(export, "obj.stl");
        int triangles = activity.model.size();
        // Binary STL holds an 80-byte header and a 4-byte count, then 50 bytes per triangle: a
        // normal and three vertices as 12 floats, plus a 2-byte attribute.
        assertEquals(84 + 50 * triangles, stl.length());
        byte[] head = new byte[84 + 50];
        try (DataInputStream in = new DataInputStream(new FileInputStream(stl))) {
            in.readFully(head);
        }
        // STL numbers are little-endian, and the triangle count sits at byte 80.
        ByteBuffer buf = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(triangles, buf.getInt(80));
        Triangle3DFloat first = activity.model.get(0);
        // Byte 84 starts the first record; 8 bytes in is the normal's z, and 36 bytes in is the
        // third vertex's x.
        assertEquals(first.v1.vz, buf.getFloat(84 + 8), 1e-6);
        assertEquals(first.v3.px, buf.getFloat(84 + 36), 1e-5);

        Intent send3D = click(activity, R.id.send3DBtn);
        assertEquals(Intent.ACTION_SEND, send3D.getAction());
        assertEquals(view3D.getData(), send3D.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void helpOpensTheHelpUri() throws Exception {
        MakeThingActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.help));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("https://help.example/gear/"), help.getData());
    }
}
