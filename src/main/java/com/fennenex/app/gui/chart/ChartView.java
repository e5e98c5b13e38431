/*
 * Renders a distribution as an extruded pie with a rounded front edge, using fixed-function OpenGL
 * ES 1.0. onSurfaceChanged computes every size and angle step from the surface dimensions and then
 * calls buildMesh. buildMesh turns each nonzero entry of the stored data into direct float
 * buffers: front and back fans, a side band of profile rows with per-vertex normals, and two end
 * caps. onDrawFrame draws only after a build has finished, and it walks the same data snapshot the
 * mesh came from, so slice angles and buffer sizes line up. setData only stores the data; the
 * chart reflects it after the next buildMesh call.
 */
package com.fennenex.app.gui.chart;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;

import com.fennenex.lib.stats.SummaryData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL view drawing a three-dimensional pie chart of the distribution of the given data.
 * Every slice is moved a bit out of the center.
 */
public final class ChartView extends GLSurfaceView implements GLSurfaceView.Renderer {

	/**
	 * Latest data passed to setData; only buildMesh reads it.
	 */
	private SummaryData	data;
	/**
	 * Snapshot of the data the current buffers were built from; onDrawFrame iterates this rather
	 * than data, so entry counts match the allocated buffers.
	 */
	private SummaryData	meshData;
	/**
	 * Per-slice geometry, indexed by the entry's position in the distribution, with four slots per
	 * array.
	 */
	private FloatBuffer	frontVertices[] = new FloatBuffer[4];
	private FloatBuffer	backVertices[] = new FloatBuffer[4];
	private FloatBuffer	startCapVertices[] = new FloatBuffer[4];
	private FloatBuffer	endCapVertices[] = new FloatBuffer[4];
	private FloatBuffer	sideVertices[] = new FloatBuffer[4];
	/**
	 * Normals parallel to sideVertices, three floats per profile point, kept as plain arrays and
	 * copied into buffers at draw time.
	 */
	private float			sideNormals[][] = new float[4][];
	/**
	 * Set once onSurfaceChanged has computed the sizes below; buildMesh does nothing before that.
	 */
	private boolean		ready = false;
	/**
	 * True only between a completed buildMesh and the start of the next one; onDrawFrame skips
	 * drawing while it is false.
	 */
	private boolean		built;
	/**
	 * Radius of the rounded front edge, and also the amount by which the front fan is shrunk.
	 */
	private float			gap;
	private float			radius;
	private float			depth;
	/**
	 * Rim steps per unit of entry value; a value of 25 gives 75 steps.
	 */
	private float			segmentFactor;
	private float			angleStep;
	/**
	 * Number of arcStep steps across the quarter circle of the rounded edge; each profile row has
	 * arcCount + 2 points.
	 */
	private int			arcCount;
	private float			arcStep;
	private int			viewWidth;
	private int			viewHeight;
	/**
	 * Ratio of the smaller view side to 320, used to size gap, depth and the pop-out distance.
	 */
	private float			scale;

	/**
	 * Creates the view and registers it as its own renderer.
	 */
	public ChartView(final Context context) {
		super(context);
		setRenderer(ChartView.this);
		// Frames are drawn only on requestRender or surface events, not continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Creates the mesh for a given data set
	 */
	public final void buildMesh() {
		// onDrawFrame draws nothing until the rebuild sets this again; if the guard below fails it
		// stays false.
		built = false;
		// Local copy so the loop and the meshData snapshot refer to the same object even if
		// setData runs meanwhile.
		final SummaryData source = data;
		if (ready && source != null) {
			// Running angle in radians, starting at zero; each slice starts where the previous
			// nonzero slice ended.
			float start = 0.0f;
			for (int i = 0; i < source.getDistribution().size(); i++) {
				int value = (Integer) source.getDistribution().elementAt(i);
				if (value != 0) {
					// Number of angleStep steps in the slice; a value of 25 gives 75 steps, which
					// is a quarter turn.
					final int vertexCount = (int) (value * segmentFactor);
					int valueCount = 3;

					// Fan buffers hold the center plus vertexCount + 1 rim points, three floats
					// each.
					ByteBuffer vBB = ByteBuffer.allocateDirect(3 * (vertexCount + 2) * 4);
					vBB.order(ByteOrder.nativeOrder());
					backVertices[i] = vBB.asFloatBuffer();

					vBB = ByteBuffer.allocateDirect(3 * (vertexCount + 2) * 4);
					vBB.order(ByteOrder.nativeOrder());
					frontVertices[i] = vBB.asFloatBuffer();
					frontVertices[i].mark();

					backVertices[i].mark();

					// The back center sits at z = -depth and the front center at z = 0; the rim
					// points below copy these z values.
					backVertices[i].put(0, 0);
					backVertices[i].put(1, 0);
					backVertices[i].put(2, -depth);

					frontVertices[i].put(0, 0);
					frontVertices[i].put(1, 0);
					frontVertices[i].put(2, 0);

					// The front rim is pulled in by gap so the rounded edge of radius gap can join
					// it to the full-radius back rim.
					final float innerRadius = radius - gap;

					// Front and back fans share the same vertex indices
					for (int k = 0; k < vertexCount + 1; k++) {
						final float currCosine = (float) Math.cos(start);
						frontVertices[i].put(valueCount, innerRadius * currCosine);
						backVertices[i].put(valueCount++, radius * currCosine);
						final float currSine = (float) Math.sin(start);
						frontVertices[i].put(valueCount, innerRadius * currSine);
						backVertices[i].put(valueCount++, radius * currSine);
						// Rim z copies the center's z, so each fan is flat.
						frontVertices[i].put(valueCount, frontVertices[i].get(2));
						backVertices[i].put(valueCount++, backVertices[i].get(2));
						start += angleStep;
					}
					
					// The loop advanced one step past the last rim point; stepping back leaves
					// start at the slice's end angle, which is the next slice's first angle.
					start -= angleStep;
					// One profile row of arcCount + 2 points for each of the vertexCount + 1 rim
					// positions, since (arcCount + 1) + 1 equals arcCount + 2.
					sideNormals[i] = new float[3 * (vertexCount * (arcCount + 2) + (arcCount + 1) + 1)];

					vBB = ByteBuffer.allocateDirect(sideNormals[i].length * 4);
					vBB.order(ByteOrder.nativeOrder());
					sideVertices[i] = vBB.asFloatBuffer();

					// Each cap fan is the back center, one profile row and the front center, so
					// arcCount + 4 points.
					vBB = ByteBuffer.allocateDirect(3 * (arcCount + 4) * 4);
					vBB.order(ByteOrder.nativeOrder());
					startCapVertices[i] = vBB.asFloatBuffer();

					vBB = ByteBuffer.allocateDirect(3 * (arcCount + 4) * 4);
					vBB.order(ByteOrder.nativeOrder());
					endCapVertices[i] = vBB.asFloatBuffer();

					// Lifts a back z of -depth to -gap, the height where the rounded edge begins.
					final float mu = depth - gap;
					// Recovers the slice's start angle, where the rim loop began.
					float sideAngle = start - vertexCount * angleStep;
					// v2 indexes sideVertices and sideNormals together; v3 indexes the fan
					// buffers, skipping their center.
					int v2 = 0;
					int v3 = 3;
					// Per step: back edge, lifted back edge, rounded edge and front edge
					for (int k = 0; k < vertexCount + 1; k++) {
						sideVertices[i].put(v2++, backVertices[i].get(v3++));
						sideVertices[i].put(v2++, backVertices[i].get(v3++));
						sideVertices[i].put(v2++, backVertices[i].get(v3++));
						// Rewinding by three writes the normal at the same index as the vertex
						// just stored; the same step recurs for every point below.
						v2 -= 3;
						sideNormals[i][v2++] = (float) Math.cos(sideAngle);
						sideNormals[i][v2++] = (float) Math.sin(sideAngle);
						sideNormals[i][v2++] = 0.0f;
						// v3 rewinds too, so the same rim point is read again for the lifted copy.
						v3 -= 3;
						sideVertices[i].put(v2++, backVertices[i].get(v3++));
						sideVertices[i].put(v2++, backVertices[i].get(v3++));
						sideVertices[i].put(v2++, backVertices[i].get(v3++) + mu);
						v2 -= 3;
						sideNormals[i][v2++] = (float) Math.cos(sideAngle);
						sideNormals[i][v2++] = (float) Math.sin(sideAngle);
						sideNormals[i][v2++] = 0.0f;
						v3 -= 3;

						// Center of the rounded edge: the inner rim point in x and y, at height
						// -gap.
						final float x = frontVertices[i].get(v3++);
						final float y = frontVertices[i].get(v3++);
						final float z = backVertices[i].get(v3++) + mu;

						// Arc angles run from arcStep to (arcCount - 1) * arcStep. Angle zero and
						// the quarter turn are the lifted back point and the front rim point,
						// which are stored separately, so arcCount 15 gives 14 interior points.
						float v6 = arcStep;
						for (int l = 0; l < arcCount - 1; l++) {
							// Point on a quarter circle of radius gap, aimed outward by sideAngle
							// and toward +z by v6; its normal is the same unit direction.
							sideVertices[i].put(v2++, x + (gap * (float) Math.cos(v6) * (float) Math.cos(sideAngle)));
							sideVertices[i].put(v2++, y + (gap * (float) Math.sin(sideAngle) * (float) Math.cos(v6)));
							sideVertices[i].put(v2++, z + (gap * (float) Math.sin(v6)));
							v2 -= 3;
							sideNormals[i][v2++] = (float) Math.cos(v6) * (float) Math.cos(sideAngle);
							sideNormals[i][v2++] = (float) Math.sin(sideAngle) * (float) Math.cos(v6);
							sideNormals[i][v2++] = (float) Math.sin(v6);
							v6 += arcStep;
						}

						v3 -= 3;
						// The last point of the row is the front rim point, with normal +z to
						// match the front fan.
						sideVertices[i].put(v2++, frontVertices[i].get(v3++));
						sideVertices[i].put(v2++, frontVertices[i].get(v3++));
						sideVertices[i].put(v2++, frontVertices[i].get(v3++));
						v2 -= 3;
						sideNormals[i][v2++] = 0.0f;
						sideNormals[i][v2++] = 0.0f;
						sideNormals[i][v2++] = 1.0f;

						sideAngle += angleStep;

						// The first and last rows also form the start and end caps. For a positive
						// value vertexCount is at least three, so these two branches never fall on
						// the same k.
						if (k == 0) {
							startCapVertices[i].put(0, backVertices[i].get(0));
							startCapVertices[i].put(1, backVertices[i].get(1));
							startCapVertices[i].put(2, backVertices[i].get(2));
							int v4 = 3;
							int v5 = 0;
							for (int l = 0; l < arcCount + 2; l++) {
								startCapVertices[i].put(v4++, sideVertices[i].get(v5++));
								startCapVertices[i].put(v4++, sideVertices[i].get(v5++));
								startCapVertices[i].put(v4++, sideVertices[i].get(v5++));
							}
							startCapVertices[i].put(v4++, frontVertices[i].get(0));
							startCapVertices[i].put(v4++, frontVertices[i].get(1));
							startCapVertices[i].put(v4++, frontVertices[i].get(2));
						} else if (k == vertexCount) {
							endCapVertices[i].put(0, backVertices[i].get(0));
							endCapVertices[i].put(1, backVertices[i].get(1));
							endCapVertices[i].put(2, backVertices[i].get(2));
							int v4 = 3;
							// Offset of the last row: vertexCount rows of arcCount + 2 points lie
							// before it.
							int v5 = (arcCount + 2) * vertexCount * 3;
							for (int l = 0; l < arcCount + 2; l++) {
								endCapVertices[i].put(v4++, sideVertices[i].get(v5++));
								endCapVertices[i].put(v4++, sideVertices[i].get(v5++));
								endCapVertices[i].put(v4++, sideVertices[i].get(v5++));
							}
							endCapVertices[i].put(v4++, frontVertices[i].get(0));
							endCapVertices[i].put(v4++, frontVertices[i].get(1));
							endCapVertices[i].put(v4++, frontVertices[i].get(2));
						}
					}
				}
			}
			// Published only after every buffer is filled.
			meshData = source;
			built = true;
		}
	}

	//
	// Renderer implementation
	//

	@Override
	public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
	}

	/**
	 * Derives every size from the smaller side of the surface, sets the projection and base
	 * transform, then rebuilds the mesh because the geometry depends on those sizes. For a 640 by
	 * 960 surface this gives scale 2, gap 10, depth 100 and radius 288.
	 */
	@Override
	public final void onSurfaceChanged(final GL10 gl, final int width, final int height) {

		viewWidth = width;
		viewHeight = height;

		final int viewSize = Math.min(viewWidth, viewHeight);
		scale = viewSize / 320.0f;
		gap = 5 * scale;
		segmentFactor = 3.0f;
		// One percent of a full circle, split into segmentFactor steps
		angleStep = (float) (0.06283185166739451 / segmentFactor);
		radius = viewSize * 0.45f;
		depth = 50 * scale;
		arcCount = 15;
		// Splits the quarter circle of the rounded edge into arcCount equal steps.
		arcStep = (float) (Math.PI / 2) / arcCount;
		ready = true;

		GLES10.glViewport(0, 0, viewWidth, viewHeight);
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		// Projection in pixel units centered on the view, with a z range of plus or minus radius.
		GLES10.glOrthof(-viewWidth / 2, viewWidth / 2, -viewHeight / 2, viewHeight / 2, -radius, radius);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);

		GLES10.glLoadIdentity();

		GLES10.glEnable(GLES10.GL_LIGHTING);
		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glEnable(GLES10.GL_SMOOTH);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

		// Set once on the modelview matrix; onDrawFrame pushes and pops around it, so this
		// translation persists across frames.
		GLES10.glTranslatef(0.0f, 20.0f, 0.0f);

		buildMesh();
	}

	/**
	 * Sets the data for the Pie Chart.
	 * 
	 * @param data The data to show in the Pie Chart
	 */
	public final void setData(final SummaryData data) {
		// Only stores the data; buildMesh must run afterwards for the chart to change.
		this.data = data;
	}

	/**
	 * Draws the Pie Chart.
	 */
	@Override
	public final void onDrawFrame(GL10 gl) {

		// Nothing is drawn, not even a clear, until a mesh exists.
		if (built) {
			
			GLES10.glEnable(GLES10.GL_CULL_FACE);
			GLES10.glCullFace(GLES10.GL_BACK);

			GLES10.glEnable(GLES10.GL_DEPTH_TEST);

			GLES10.glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
			GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);

			GLES10.glShadeModel(GLES10.GL_SMOOTH);

			// Enable light 0
			GLES10.glEnable(GLES10.GL_LIGHT0);

			// Define ambient, diffuse and specular values for several colors
			final float color_ambient[][] = {
			                                 { 0.38f, 0.54f, 0.00f, 1.0f },
			                                 { 0.22f, 0.40f, 0.00f, 1.0f },
			                                 { 0.82f, 0.40f, 0.00f, 1.0f },
			                                 { 1.00f, 0.00f, 0.00f, 1.0f }
			};
			final float color_diffuse[][] = {
			                                 { 0.61f, 0.39f, 0.00f, 1.0f },
			                                 { 0.30f, 0.56f, 0.29f, 1.0f },
			                                 { 0.44f, 0.71f, 0.65f, 1.0f },
			                                 { 1.00f, 0.74f, 0.60f, 1.0f }
			};
			final float color_specular[][] = {
			                                  { 0.01f, 0.03f, 0.01f, 1.0f },
			                                  { 0.01f, 0.03f, 0.01f, 1.0f },
			                                  { 0.01f, 0.03f, 0.01f, 1.0f },
			                                  { 0.01f, 0.03f, 0.01f, 1.0f }
			};

			// Choose shininess of material
			GLES10.glMaterialf(GLES10.GL_FRONT_AND_BACK, GLES10.GL_SHININESS, 10);

			// Light positions
			GLES10.glLightfv(GLES10.GL_LIGHT0, GLES10.GL_POSITION, new float[] { 0, 0, 250, 1 }, 0);
			GLES10.glLightfv(GLES10.GL_LIGHT1, GLES10.GL_POSITION, new float[] { 250, -250, 250, 1 }, 0);

			// Light colors
			final float color_ambient0[] = {0.98f, 0.98f, 0.80f, 1.0f};
			final float color_diffuse0[] = {0.98f, 0.98f, 0.80f, 1.0f};
			final float color_specular0[] = {0.99f, 0.99f, 0.80f, 1.0f};

			final float color_ambient1[] = {0.08f, 1.00f, 0.00f, 1.0f};
			final float color_diffuse1[] = {0.08f, 1.00f, 0.00f, 1.0f};
			final float color_specular1[] = {1.00f, 1.00f, 1.00f, 1.00f};

			// Set light first
			GLES10.glLightfv(GLES10.GL_LIGHT0, GLES10.GL_AMBIENT, color_ambient0, 0);
			GLES10.glLightfv(GLES10.GL_LIGHT0, GLES10.GL_DIFFUSE, color_diffuse0, 0);
			GLES10.glLightfv(GLES10.GL_LIGHT0, GLES10.GL_SPECULAR, color_specular0, 0);

			// Setup light second
			GLES10.glLightfv(GLES10.GL_LIGHT1, GLES10.GL_AMBIENT, color_ambient1, 0);
			GLES10.glLightfv(GLES10.GL_LIGHT1, GLES10.GL_DIFFUSE, color_diffuse1, 0);
			GLES10.glLightfv(GLES10.GL_LIGHT1, GLES10.GL_SPECULAR, color_specular1, 0);

			// Mirrors start in buildMesh: it advances by each nonzero slice's arc, so the pop-out
			// direction matches that slice's mesh.
			float currStart = 0.0f;
			
			// Distance by which every slice is moved out of the center
			final float poppedRadius = 6.0f * scale;

			// The three pushes before the loop are matched by the three pops after it, restoring
			// the base translation for the next frame.
			GLES10.glPushMatrix();

			// Tilt the chart
			GLES10.glRotatef(-70, 0.0f, 1.0f, 0.0f);

			GLES10.glPushMatrix();
			GLES10.glRotatef(90, -1.0f, 0.0f, -1.0f);

			GLES10.glPushMatrix();

			// Iterates meshData, the snapshot the buffers were built from.
			for (int i = 0; i < meshData.getDistribution().size(); i++) {

				if (i != 1) {
					GLES10.glDisable(GLES10.GL_LIGHT1);
				}
				
				int value = (Integer) meshData.getDistribution().elementAt(i);
				if (value != 0) {
					final int vertexCount = (int) (value * segmentFactor);
					
					// Material colors cycle through the four rows by entry position.
					GLES10.glMaterialfv(GLES10.GL_FRONT_AND_BACK, GLES10.GL_AMBIENT, color_ambient[i % 4], 0);
					GLES10.glMaterialfv(GLES10.GL_FRONT_AND_BACK, GLES10.GL_DIFFUSE, color_diffuse[i % 4], 0);
					GLES10.glMaterialfv(GLES10.GL_FRONT_AND_BACK, GLES10.GL_SPECULAR, color_specular[i % 4], 0);
					GLES10.glMaterialf(GLES10.GL_FRONT_AND_BACK, GLES10.GL_SHININESS, 127);

					final float endAngle = currStart + vertexCount * angleStep;

					// Get the angle to point in the middle of the piece
					final float midAngle = (0 + vertexCount * angleStep) / 2 + currStart;

					GLES10.glPushMatrix();
					// Example: a first slice of value 25 spans a quarter turn, so midAngle is an
					// eighth turn and the slice moves 6 * scale pixels along that diagonal.
					GLES10.glTranslatef((float) Math.cos(midAngle) * poppedRadius, (float) Math.sin(midAngle) * poppedRadius, 0);

					// Draw the front surface
					GLES10.glFrontFace(GLES10.GL_CCW);
					// Only the vertex array is enabled here, so the constant normal set next
					// applies to every front vertex.
					GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
					GLES10.glNormal3f(0, 0, 1);
					GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, frontVertices[i]);
					GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, vertexCount + 2);

					// Draw the back surface
					GLES10.glFrontFace(GLES10.GL_CW);
					GLES10.glNormal3f(0, 0, -1);
					GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, backVertices[i]);
					GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, vertexCount + 2);

					// Draw the pie's sides, one strip per pair of neighbouring rows
					final float testAngle = angleStep;
					float makeup = arcStep;
					int m = arcCount;
					// Strip j joins profile point j with point j + 1 across all rim positions, so
					// arcCount + 1 strips cover the arcCount + 2 points of each row.
					for (int j = 0; j < arcCount + 1; j++) {
						int valueOffsetCopy = j * 3;
						int setter = 0;
						// Two points per rim position, three floats each; these buffers are
						// allocated again for every strip on every frame.
						ByteBuffer vBB = ByteBuffer.allocateDirect(3 * (vertexCount + 1) * 2 * 4);
						vBB.order(ByteOrder.nativeOrder());
						FloatBuffer sideCopyVertices = vBB.asFloatBuffer();
						vBB = ByteBuffer.allocateDirect(3 * (vertexCount + 1) * 2 * 4);
						vBB.order(ByteOrder.nativeOrder());
						FloatBuffer sideCopyNormals = vBB.asFloatBuffer();
						sideCopyVertices.mark();
						sideCopyNormals.mark();

						for (int k = 0; k < vertexCount + 1; k++) {
							for (int l = 0; l < 6; l++) {
								sideCopyVertices.put(setter, sideVertices[i].get(valueOffsetCopy));
								sideCopyNormals.put(setter++, sideNormals[i][valueOffsetCopy++]);
							}
							// After two points have been copied, skipping arcCount more lands on
							// point j of the next row, since a row holds arcCount + 2 points.
							valueOffsetCopy += arcCount * 3;
						}

						// Returns both buffers to the mark at position zero before handing them to
						// GL.
						sideCopyNormals.reset();
						sideCopyVertices.reset();

						GLES10.glEnableClientState(GLES10.GL_NORMAL_ARRAY);
						GLES10.glFrontFace(GLES10.GL_CW);
						GLES10.glNormalPointer(GLES10.GL_FLOAT, 0, sideCopyNormals);
						GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, sideCopyVertices);
						GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 2 * (vertexCount + 1));

						// Disabled again so the caps and the next slice's fans use the constant
						// normal from glNormal3f.
						GLES10.glDisableClientState(GLES10.GL_NORMAL_ARRAY);
					}

					// Draw start cap
					float newAngle = endAngle - vertexCount * angleStep - (float) (Math.PI / 2);
					GLES10.glFrontFace(GLES10.GL_CCW);
					GLES10.glNormal3f((float) Math.cos(newAngle), (float) Math.sin(newAngle), 0);
					GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, startCapVertices[i]);
					// Draws the back center, one profile row and the front center as a single fan.
					GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, arcCount + 4);

					// Draw end cap
					newAngle = (float) (Math.PI / 2) + endAngle;
					GLES10.glFrontFace(GLES10.GL_CW);
					GLES10.glNormal3f((float) Math.cos(newAngle), (float) Math.sin(newAngle), 0);
					GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, endCapVertices[i]);
					GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, arcCount + 4);

					// Undoes the pop-out translation so the next slice starts from the shared
					// rotation.
					GLES10.glPopMatrix();

					currStart = endAngle;
				}
			}

			GLES10.glPopMatrix();

			GLES10.glPopMatrix();

			GLES10.glPopMatrix();
		}
	}
}
