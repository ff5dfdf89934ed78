/*
 * Builds an editable table of numeric or text fields from the thing's parameter definitions, draws
 * the thing's triangle model in an OpenGL ES view, and exports the model as binary STL or its 2D
 * drawing as SVG. When an edit is confirmed, every field is read, parsed by its type and pushed
 * into the thing; then the model is fetched again, the render buffers are rebuilt and the fields
 * are rewritten from the thing's own values. The vertex and normal buffers are written on the UI
 * thread and read on the GL thread, and both sides lock the activity to do so. Export files go to
 * a fixed path in the cache directory, are rewritten on each click, and are handed to other apps
 * through FileProvider URIs.
 */
package jp.nortatra.makething;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.nortatra.math.Point2DFloat;
import jp.nortatra.math.Triangle3DFloat;

public class MakeThingActivity extends AppCompatActivity {

    private static final String TAG = "MakeThingActivity";

    /**
     * Every method reads this object: its definitions shape the table, its values fill the fields,
     * and its model and drawing are drawn and exported.
     */
    Thing thing;

    public MakeThingActivity(Thing thing) {
        this.thing = thing;
    }


    /**
     * One entry per definition row. The index is the row's position in the definition array and in
     * every Object[] or String[] exchanged with the thing, and the view fields are filled in by
     * the table-building loop in onCreate.
     */
    class Parameter {
        int index;
        ParameterDefine define;

        /**
         * The toggle of the group header above this row, or null for rows that come before any
         * group header.
         */
        TextView handle;
        ViewGroup row;
        TextView label;
        EditText text;
        TextView unit;
    }
    /**
     * Kept in definition order, so each element's index equals its array position.
     */
    Parameter[] parameters;

    /**
     * Direct native-order buffers that modelToBuffer replaces as a pair, always under the
     * activity's lock.
     */
    FloatBuffer bufferVertex;
    FloatBuffer bufferNormal;
    /**
     * The latest triangle list from the thing, read by modelToBuffer and modelToStl.
     */
    List<Triangle3DFloat> model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<Parameter> list = new ArrayList<>();
        // Each definition is an Object[] of eight entries in the fixed order group, name, format,
        // init, unit, type, length, option; a row whose entries have other types fails here with a
        // ClassCastException.
        Object[][] defines = thing.getParameterDefine();
        DecimalFormat format;
        int i = 0;
        for(Object[] define : defines) {
            ParameterDefine define1 = new ParameterDefine();
            define1.group = (String) define[0];
            define1.name = (String) define[1];
            define1.format = (String) define[2];
            // The default value is shown through the row's own pattern, so pattern "0.0" and value
            // 3 give the text "3.0".
            format = new DecimalFormat(define1.format);
            define1.init = format.format(define[3]);
            define1.unit = (String) define[4];
            define1.type = (ParameterType) define[5];
            define1.length = (Integer) define[6];
            define1.option = (Integer) define[7];

            Parameter parameter = new Parameter();
            parameter.index = i++;
            parameter.define = define1;
            list.add(parameter);
        }
        parameters = list.toArray(new Parameter[0]);


        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_makething);

        // This cast requires the thing to implement Modeling; the renderer and STL export cast the
        // same way.
        model = ((Modeling)thing).getModel();

        // Must come after model is set, because the buffers are built from it.
        modelToBuffer();

        TextView.OnEditorActionListener parameterEditor =
                new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Log.d(TAG, "parameter onEditorAction");
                // Every field is collected, not just the edited one, since setParameter replaces
                // all values at once.
                List<String> list = new ArrayList<>();
                for(Parameter parameter : parameters) {
                    CharSequence sequence = parameter.text.getText();
                    // An empty field falls back to the row's default text rather than being parsed
                    // as nothing.
                    if(sequence.length()>0)
                        list.add(sequence.toString());
                    else
                        list.add(parameter.define.init);
                }
                try {
                    setParameter(list.toArray(new String[0]));
                } catch (NumberFormatException e) {
                    // A lone sign or point is no number: the thing keeps its values, and the
                    // fields below show them again.
                }
                // Reached even after a failed parse, in which case the model and fields simply
                // come back unchanged.
                model = ((Modeling)thing).getModel();
                modelToBuffer();
                // Rewriting from the thing shows each value as its pattern formats it, so typing
                // "2.50" into a "0.0" field leaves "2.5".
                String[] params = getParameter();
                for(Parameter parameter : parameters) {
                    parameter.text.setText(params[parameter.index]);
                }
                // setText moves the caret, so each field gets its caret put back at the end.
                for(Parameter parameter : parameters) {
                    int end = parameter.text.getText().length();
                    parameter.text.setSelection(end);
                }
                // Returning false leaves the action unconsumed, so the platform's default handling
                // of the key still runs.
                return false;
            }
        };

        View.OnFocusChangeListener editFocusChanged =
                new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                for(Parameter parameter : parameters) {
                    int end = parameter.text.getText().length();
                    parameter.text.setSelection(end);
                }
            }
        };

        // A label and a unit share a TableRow with their field, so a click on either one focuses
        // the field whose row is the clicked view's parent.
        View.OnClickListener labelClicked =
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(Parameter parameter : parameters) {
                    int end = parameter.text.getText().length();
                    parameter.text.setSelection(end);
                    ViewParent parent = view.getParent();
                    if(parameter.row.equals(parent))
                        parameter.text.requestFocus();
                }
            }
        };

        TableLayout parameterTable = findViewById(R.id.parameters);
        // The handle of the most recent group header; each following parameter row takes it as its
        // own handle.
        TextView last_handle = null;
        for (Parameter parameter : parameters) {
            List<View> group = new ArrayList<View>();

            // A non-null group starts a header row (bold name, clickable toggle) and a separator
            // line before this parameter's own row.
            if (parameter.define.group != null) {
                // By now every row of the previous group has its handle set, so one click gives
                // that group its starting state; the last group gets the same click after the
                // loop.
                if (last_handle != null) last_handle.performClick();

                TableRow row = new TableRow(this);

                TextView name = new TextView(MakeThingActivity.this);
                name.setTypeface(Typeface.DEFAULT_BOLD);
                name.setText(parameter.define.group);
                TableRow.LayoutParams params = new TableRow.LayoutParams();
                // The name spans two columns, the label and field columns, which leaves the toggle
                // in the unit column.
                params.span = 2;
                row.addView(name,params);

                TextView handle = new TextView(MakeThingActivity.this);
                last_handle = handle;
                handle.setGravity(Gravity.RIGHT);
                handle.setClickable(true);
                row.addView(handle);

                parameterTable.addView(row);

                // toggles the optional rows of this group between their two states
                handle.setOnClickListener(new View.OnClickListener() {
                    // Starts true, so the first click, made by onCreate, flips it to false: every
                    // group opens showing its OP rows and a "+" toggle.
                    boolean isPosi = true;
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick handle");
                        isPosi = ! isPosi;

                        // Stays true when no row of this group has ON or OP set, and then the
                        // toggle shows no text.
                        boolean gone = true;
                        for(Parameter parameter : parameters) {
                            if (parameter.handle != v)
                                continue;
                            // Rows with neither flag are never removed, so they stay visible in
                            // both states.
                            if ((parameter.define.option & (Option.ON | Option.OP)) == 0)
                                continue;

                            parameter.row.removeAllViews();
                            // With "-" showing, rows with ON are rebuilt; with "+" showing, rows
                            // with OP are. An option of 3 (ON|OP) shows in both states, and one of
                            // 2 only under "-".
                            if (0 != ((isPosi ? Option.ON : Option.OP) & parameter.define.option)) {
                                parameter.row.addView(parameter.label);
                                parameter.row.addView(parameter.text);
                                parameter.row.addView(parameter.unit);
                            }
                            gone = false;
                        }
                        if (gone)
                            ((TextView)v).setText("");
                        else if (isPosi)
                            ((TextView)v).setText("-");
                        else
                            ((TextView)v).setText("+");
                    }
                });

                // A one-pixel white row that ends the group header.
                TableRow separater = new TableRow(this);

                separater.setMinimumHeight(1);
                separater.setBackgroundColor(Color.WHITE);

                parameterTable.addView(separater);
            }

            TableRow row = new TableRow(this);

            parameterTable.addView(row);

            TextView label = new TextView(MakeThingActivity.this);
            label.setText(parameter.define.name);
            label.setGravity(Gravity.RIGHT);
            label.setClickable(true);
            label.setOnClickListener(labelClicked);
            row.addView(label);


            EditText number = new EditText(MakeThingActivity.this);
            number.setText(parameter.define.init);
            // Picks the soft keyboard from the type: the S variants allow a sign, the REAL
            // variants a decimal point, and any other type, null included, gets plain text.
            number.setInputType(ParameterType.REAL == parameter.define.type ?
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL :
                    ParameterType.SREAL == parameter.define.type ?
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL |
                                    InputType.TYPE_NUMBER_FLAG_SIGNED :
                            ParameterType.INTEGER == parameter.define.type ?
                                    InputType.TYPE_CLASS_NUMBER :
                                    ParameterType.SINTEGER == parameter.define.type ?
                                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED :
                                            InputType.TYPE_CLASS_TEXT);
            // Width grows with the declared length; length 6 gives (6+1)/2+1 = 4 ems under integer
            // division.
            number.setEms((parameter.define.length + 1) / 2 + 1);
            number.setGravity(Gravity.RIGHT);
            number.setOnEditorActionListener(parameterEditor);
            number.setOnFocusChangeListener(editFocusChanged);
            row.addView(number);


            TextView unit = new TextView(MakeThingActivity.this);
            unit.setText(parameter.define.unit);
            unit.setClickable(true);
            unit.setOnClickListener(labelClicked);
            row.addView(unit);

            // Stored after any header for this parameter has been made, so a row opening a group
            // belongs to that group's toggle.
            parameter.handle = last_handle;
            parameter.row = row;
            parameter.label = label;
            parameter.text = number;
            parameter.unit = unit;
        }
        // Gives the last group its starting state.
        if (null != last_handle) last_handle.performClick();

        Intent intent;
        Button view2D = findViewById(R.id.view2DBtn);
        // 2D actions are hidden unless the thing implements Drawing.
        if (!(thing instanceof Drawing)) {
                view2D.setVisibility(View.INVISIBLE);
        }
        else {
            // The intent is built for the export path before any file is written, only to ask
            // whether some app can handle it; with no app, the button stays visible but disabled.
            intent = createIntentView(getSvgFilename());
            if(getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
                view2D.setEnabled(false);
            } else {
                view2D.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "view2D");
                        File file = getSvgFilename();
                        // The file is written again on every click, so the exported drawing
                        // matches the current parameters.
                        modelToSvgFile(file);
                        Intent intent = createIntentView(file);
                        startActivity(intent);
                    }
                });
            }
        }
        // Sending follows the same pattern as viewing, but with an ACTION_SEND intent.
        ImageButton send2D = findViewById(R.id.send2DBtn);
        if (!(thing instanceof Drawing)) {
                send2D.setVisibility(View.INVISIBLE);
        }
        else {
            intent = createIntentSend(getSvgFilename());
            if (getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
                send2D.setEnabled(false);
            } else {
                send2D.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "send2D");
                        File file = getSvgFilename();
                        modelToSvgFile(file);
                        Intent intent = createIntentSend(file);
                        startActivity(intent);
                    }
                });
            }
        }

        // 3D actions depend on the thing implementing Modeling, and each click writes the STL file
        // before starting the intent.
        Button view3D = findViewById(R.id.view3DBtn);
        if (!(thing instanceof Modeling)) {
                view3D.setVisibility(View.INVISIBLE);
        }
        else {
            intent = createIntentView(getStlFilename());
            if(getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
                view3D.setEnabled(false);
            } else {
                view3D.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "view3D");

                        File file = getStlFilename();
                        modelToStlFile(file);

                        Intent intent = createIntentView(file);
                        startActivity(intent);
                    }
                });
            }
        }
        ImageButton send3D = findViewById(R.id.send3DBtn);
        if (!(thing instanceof Modeling)) {
                send3D.setVisibility(View.INVISIBLE);
        }
        else {
            intent = createIntentSend(getStlFilename());
            if (getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
                send3D.setEnabled(false);
            } else {
                send3D.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "send3D");

                        File file = getStlFilename();
                        modelToStlFile(file);

                        Intent intent = createIntentSend(file);
                        startActivity(intent);
                    }
                });
            }
        }


        final GLSurfaceView iv = findViewById(R.id.image);
        // Asks for 8-bit RGBA with a 16-bit depth buffer and an 8-bit stencil buffer.
        iv.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        iv.setRenderer(new GLSurfaceView.Renderer() {

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
                Log.d(TAG, "onSurfaceCreated");
                gl.glEnable(GL10.GL_DEPTH_TEST);
                gl.glEnable(GL10.GL_STENCIL_TEST);
                gl.glEnable(GL10.GL_LIGHTING);
                gl.glEnable(GL10.GL_LIGHT0);
                // LEQUAL lets a fragment at equal depth still pass, so a later triangle drawn at
                // the same depth as an earlier one is not discarded.
                gl.glDepthFunc(GL10.GL_LEQUAL);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                Log.d(TAG, "onSurfaceChanged");
                gl.glViewport(0, 0, width, height);
                gl.glMatrixMode(GL10.GL_PROJECTION);
                gl.glLoadIdentity();
                // A 45 degree field of view with planes at 1 and 1000 contains the model, which
                // onDrawFrame places 400 units in front of the eye.
                GLU.gluPerspective(gl, 45.0f,
                        ((float) width)/height, 1f, 1000f);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT |
                        GL10.GL_DEPTH_BUFFER_BIT |
                        GL10.GL_STENCIL_BUFFER_BIT);

                // modelToBuffer replaces both buffers on the UI thread: take them as one pair.
                FloatBuffer vertex, normal;
                // Both buffers are read under the same lock that modelToBuffer uses to swap them,
                // so a vertex buffer is never paired with another model's normals.
                synchronized (MakeThingActivity.this) {
                    vertex = bufferVertex;
                    normal = bufferNormal;
                }
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                // A stride of 0 means the xyz triples are tightly packed, as modelToBuffer writes
                // them.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertex);
                gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
                gl.glNormalPointer(GL10.GL_FLOAT, 0, normal);


                gl.glMatrixMode(GL10.GL_MODELVIEW);
                gl.glLoadIdentity();
                // The calls apply in reverse: the model is first tilted by -90 plus the angle
                // about X, then lowered by the center and pushed 400 units away. With angle 0, the
                // model's +Z points up on screen and +Y points away from the viewer.
                gl.glTranslatef(0, (float)-((Modeling)thing).getCenter(), -400f);
                gl.glRotatef((float)(-90 + ((Modeling)thing).getAngle()), 1, 0, 0);

                // Capacity is 9 floats per triangle for the model plus two board triangles, so
                // dividing by 3 gives every vertex; 10 triangles give 108 floats and 36 vertices.
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertex.capacity() / 3);
            }
        });

    }

    /**
     * The help menu is inflated only for things that implement Help.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if(thing instanceof  Help)
            getMenuInflater().inflate(R.menu.makething_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only reached through the help item, which exists only when the thing implements Help.
     */
    private Uri getHelpUri() {
        return Uri.parse(((Help)thing).getHelpUri());
    }
    /**
     * The help item opens the thing's URI with ACTION_VIEW; other items go to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.help == item.getItemId()) {
            Log.d(TAG, "help");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(getHelpUri());
            startActivity(intent);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each triangle takes 36 bytes (3 vertices × 3 floats × 4 bytes), with room for two more; 10
     * triangles give 432 bytes in each buffer.
     */
    public void modelToBuffer() {
        ByteBuffer vbb = ByteBuffer.allocateDirect(36 * (model.size() + 2));
        ByteBuffer nbb = ByteBuffer.allocateDirect(36 * (model.size() + 2));
        // OpenGL reads the buffers in the platform's byte order, so native order is set before any
        // float is written.
        vbb.order(ByteOrder.nativeOrder());
        nbb.order(ByteOrder.nativeOrder());

        FloatBuffer fv = vbb.asFloatBuffer();
        FloatBuffer fn = nbb.asFloatBuffer();

        // Each vertex is written with its own normal, in the order v1, v2, v3, so vertex and
        // normal entries stay at matching positions.
        for (Triangle3DFloat t : model) {
            fv.put((float) t.v1.px).put((float) t.v1.py).put((float) t.v1.pz);
            fn.put((float) t.v1.vx).put((float) t.v1.vy).put((float) t.v1.vz);
            fv.put((float) t.v2.px).put((float) t.v2.py).put((float) t.v2.pz);
            fn.put((float) t.v2.vx).put((float) t.v2.vy).put((float) t.v2.vz);
            fv.put((float) t.v3.px).put((float) t.v3.py).put((float) t.v3.pz);
            fn.put((float) t.v3.vx).put((float) t.v3.vy).put((float) t.v3.vz);
        }
        //マウントボードの追加
        fv.put(0f).put(0f).put(0f);
        // With the vertex above, six vertices in the z=0 plane form two triangles covering the
        // rectangle from (0,0) to (85.6,-53.98), each with normal +Z.
        fn.put(0f).put(0f).put(1f);
        fv.put(85.6f).put(0f).put(0f);
        fn.put(0f).put(0f).put(1f);
        fv.put(85.6f).put(-53.98f).put(0f);
        fn.put(0f).put(0f).put(1f);
        fv.put(85.6f).put(-53.98f).put(0f);
        fn.put(0f).put(0f).put(1f);
        fv.put(0f).put(-53.98f).put(0f);
        fn.put(0f).put(0f).put(1f);
        fv.put(0f).put(0f).put(0f);
        fn.put(0f).put(0f).put(1f);

        // Rewinding makes GL read from the first float rather than from the end of what was
        // written.
        fv.position(0);
        fn.position(0);
        // Both fields change inside one lock, the same one onDrawFrame takes.
        synchronized (this) {
            bufferVertex = fv;
            bufferNormal = fn;
        }
    }


    /**
     * Always the same path under the cache's export folder, so each export replaces the one
     * before.
     */
    public File getSvgFilename() {
        File file = new File(getCacheDir(), "export");
        return new File(file, "obj.svg");
    }
    /**
     * Creates the export folder when it is missing; an IOException is only logged, and the caller
     * still starts its intent.
     */
    public void modelToSvgFile(File file) {
        try {

            if(!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            modelToSvg(out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "modelToStlFile ", e);
        }
    }

    /**
     * Writes a 200 mm square whose viewBox runs from -100 to 100, so one unit is one millimetre
     * around the origin. Y is negated so that +Y points up, and (10,5) becomes "10.0 -5.0". Each
     * polygon must hold at least one point.
     */
    public void modelToSvg(OutputStream os) throws IOException{

        Point2DFloat[][] draw = ((Drawing)thing).getDraw();

        PrintStream out = new PrintStream(os);
        StringBuilder sb = new StringBuilder();
        // The title holds the class's simple name and the current formatted parameters, as the STL
        // header does.
        sb.append("MakeThing ").append(thing.getClass().getSimpleName());
        for(String text : getParameter())
            sb.append(' ').append(text);

        out.println("<?xml version=\"1.0\"?>");
        out.println("<svg height=\"200mm\" width=\"200mm\" viewBox=\"-100 -100 200 200\" xmlns=\"http://www.w3.org/2000/svg\">");
        out.print("<title>"); out.print(sb); out.println("</title>");

        for (int i = 0; i < draw.length; i++) {
            out.print("<polygon points=\"");
            out.print(draw[i][0].x); out.print(" "); out.print(-draw[i][0].y);
            for(int j = 1; j < draw[i].length; j++) {
                out.print(",");
                out.print(draw[i][j].x);
                out.print(" ");
                out.print(-draw[i][j].y);
            }
            out.println("\" stroke=\"black\" fill=\"none\" />");
        }
        out.println("</svg>");
        out.flush();
    }

    /**
     * A fixed STL path next to the SVG file, replaced by each export.
     */
    public File getStlFilename() {
        File file = new File(getCacheDir(), "export");
        return new File(file, "obj.stl");
    }
    /**
     * The stream is closed in finally even when writing fails; failures are only logged.
     */
    public void modelToStlFile(File file) {
        try {

            if(!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            try {
                modelToStl(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "modelToStlFile ", e);
        }
    }
    /**
     * Writes binary STL: an 80-byte header, a little-endian triangle count, then 50 bytes per
     * triangle. The facet normal is taken from v1's normal.
     */
    public void modelToStl(OutputStream os) throws IOException {
        int triangles = model.size();

        DataOutputStream out = new DataOutputStream(os);

        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        StringBuilder sb = new StringBuilder();
        sb.append("MakeThing ").append(thing.getClass().getSimpleName());
        for(String text : getParameter())
            sb.append(' ').append(text);

        buf.clear();
        // The buffer is fresh and zero-filled, so a shorter title is padded with zeros and one
        // longer than 80 bytes is cut off.
        buf.put(sb.toString().getBytes(Charset.forName("ascii")));
        out.write(buf.array(), 0, 80);

        buf.clear();
        buf.putInt(triangles);
        out.write(buf.array(), 0, 4);

        // 12 floats (48 bytes) plus a 2-byte zero attribute make the 50-byte record.
        for (int i = 0; i < triangles; i++) {
            buf.clear();

            buf.putFloat((float)model.get(i).v1.vx);
            buf.putFloat((float)model.get(i).v1.vy);
            buf.putFloat((float)model.get(i).v1.vz);

            buf.putFloat((float)model.get(i).v1.px);
            buf.putFloat((float)model.get(i).v1.py);
            buf.putFloat((float)model.get(i).v1.pz);

            buf.putFloat((float)model.get(i).v2.px);
            buf.putFloat((float)model.get(i).v2.py);
            buf.putFloat((float)model.get(i).v2.pz);

            buf.putFloat((float)model.get(i).v3.px);
            buf.putFloat((float)model.get(i).v3.py);
            buf.putFloat((float)model.get(i).v3.pz);

            buf.putShort((short) 0);

            out.write(buf.array(), 0, 50);
        }
        out.flush();
    }

    /**
     * The MIME type comes from the file's extension, and the read grant lets the receiving app
     * open the FileProvider URI.
     */
    public Intent createIntentView(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException if no matching provider covers the file.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Log.d(TAG, String.format("SEND %s %s ",type,uri.toString()));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Same URI and type as the view intent, but the file goes in EXTRA_STREAM on an ACTION_SEND
     * intent.
     */
    public Intent createIntentSend(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Log.d(TAG, String.format("SEND %s %s ",type,uri.toString()));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Parses each string by its row's type into the slot at its index. A failed parse, such as a
     * lone "-" in an integer field, throws before thing.setParameter, so the thing keeps its old
     * values.
     */
    void setParameter(String[] parameter) {
        Object[] arg = new Object[parameters.length];
        for(Parameter param : parameters) {
            if(ParameterType.REAL == param.define.type)
                arg[param.index] = Double.parseDouble(parameter[param.index]);
            else if(ParameterType.SREAL == param.define.type)
                arg[param.index] = Double.parseDouble(parameter[param.index]);
            else if(ParameterType.INTEGER == param.define.type)
                arg[param.index] = Integer.parseInt(parameter[param.index]);
            else if(ParameterType.SINTEGER == param.define.type)
                arg[param.index] = Integer.parseInt(parameter[param.index]);
            else if(ParameterType.TEXT == param.define.type)
                arg[param.index] = parameter[param.index];
        }
        thing.setParameter(arg);
    }

    /**
     * Formats each value from the thing with its row's pattern; the result refills the fields and
     * goes into the export titles.
     */
    String[] getParameter() {
        Object[] arg = thing.getParameter();
        String[] parameter = new String[parameters.length];
        for(Parameter param : parameters) {
            Format format = new DecimalFormat(param.define.format);
            parameter[param.index] = format.format(arg[param.index]);
        }
        return parameter;
    }

}
