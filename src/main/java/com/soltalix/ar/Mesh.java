package com.soltalix.ar;

import android.content.Context;
import android.util.FloatMath;

import com.soltalix.util.SoltalixLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Builds an interleaved triangle mesh of 8 floats per vertex from a raw resource whose first line
 * is "OFF" or "OBJ".
 */
public class Mesh {
	private static final String TAG = "Mesh";
	
	//Mesh ID (resource id)
	int meshID;
	
	//Activity context
	Context activity;
	
	//arrays to load the data into
	private float[] _vertices;
	private short[] _indices;
	private float[] _faceNormals;
	private float[] _texCoords;
	private int[] _surroundingFaces;
	
	/**
	 * Per-vertex stride: position in 0-2 and normal in 3-5. In OBJ meshes 6-7 hold the texture
	 * u,v; in OFF meshes they stay 0. That is 32 bytes per vertex.
	 */
	private final int VERTEX_ARRAY_SIZE = 8;
	
	//Buffers to pass data to OpenGL ES
	private FloatBuffer _vb; //vertices
	private FloatBuffer _nb; //normals
	private ShortBuffer _ib; //indeces
	
	private static final int FLOAT_SIZE_BYTES = 4;
	private static final int SHORT_SIZE_BYTES = 2;
	
	/**
	 * Default constructor.
	 * <br /><i>Call Mesh(int meshID, Context activity) instead!</i>
	 */
	public Mesh() {
		
	}
	
	/**
	 * Constructor.
	 * @param meshID - Resource ID
	 * @param activity - Calling activity context
	 */
	public Mesh(int meshID, Context activity) {
		this.meshID = meshID;
		this.activity = activity;
		loadFile();
	}
	
	/**
	 * With a null context the resource read fails inside loadFile. The load returns 0 and every
	 * buffer stays null.
	 */
	public Mesh(int meshID) {
		this(meshID, null);
	}
	
	/**
	 * Loads file that contains a 3D model saved in some format with all the necessary data such as vertices, faces to create
	 * a Mesh object
	 * 
	 * @return Returns <code>1</code> if the mesh was successfully created
	 * 		   from the file, <code>0</code> otherwise
	 */
	private int loadFile() {
		// Any failure is logged, returns 0 and leaves fields partly filled: a missing resource, a
		// bad number, or a header other than "OFF" or "OBJ" (where _vertices stays null).
		// Constructors ignore this result.
		BufferedReader in = null;
		try {
			InputStream inputFStream = activity.getResources().openRawResource(meshID);
			in = new BufferedReader(new InputStreamReader(inputFStream));
			
			String line1 = in.readLine();
			
			if (line1.equals("OFF")) {
				loadOFF(in);
			}
			else if (line1.equals("OBJ")) {
				loadOBJ(in);
			}
			
			//Generate buffer for vertices/normal data
			_vb = ByteBuffer.allocateDirect(FLOAT_SIZE_BYTES * _vertices.length).order(ByteOrder.nativeOrder()).asFloatBuffer();

			_vb.put(_vertices);
			_vb.position(0);
			
			//Generate buffer for Indices
			_ib = ByteBuffer.allocateDirect(SHORT_SIZE_BYTES * _indices.length).order(ByteOrder.nativeOrder()).asShortBuffer();
			_ib.put(_indices);
			_ib.position(0);
			
			return 1;
		}
		catch(Exception e) {
			SoltalixLog.e(TAG + ".loadFile(): mesh " + meshID + " failed to load: " + e);
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		return 0;
	}
	
	/**
	 * Used by loadFile(). Reads an OFF file from {@link BufferedReader} and loads
	 * Mesh data from file
	 * @param in {@link BufferedReader} of an OFF file which should include all 3D vertex
	 * 			and face data for a Mesh creation from file
	 * @return Returns <code>1</code> if the Mesh file was successfully read and
	 * 		   the mesh was created.
	 * @throws Exception 
	 */
	private int loadOFF(BufferedReader in) throws Exception {
		StringTokenizer t; 
		int _numVertices, _numFaces;
		String line; 
		/** Parsing: Line 2 */
		try {
			line = in.readLine();
			t = new StringTokenizer(line);
			
			_numVertices = Integer.parseInt(t.nextToken());
			_numFaces = Integer.parseInt(t.nextToken());
			_vertices = new float[_numVertices * VERTEX_ARRAY_SIZE];
			/** Read vertex data from file. */
			for (int i=0; i < _numVertices; i++) {
				line = in.readLine();
				t = new StringTokenizer(line);
				
				_vertices[i*VERTEX_ARRAY_SIZE + 0] = Float.parseFloat(t.nextToken());
				_vertices[i*VERTEX_ARRAY_SIZE + 1] = Float.parseFloat(t.nextToken());
				_vertices[i*VERTEX_ARRAY_SIZE + 2] = Float.parseFloat(t.nextToken());
			}
			
			/** Prepare arrays for vertex/face data. */
			_indices = new short[_numFaces*3];
			_faceNormals = new float[_numFaces*3];
			_surroundingFaces = new int[_numVertices];
			
			/** Set vertex normals to 0,0,0 and Surrounding faces to 0 */
			for (int i=0; i< _numVertices; i++) {				
				_vertices[i*VERTEX_ARRAY_SIZE + 3] = 0.0f;
				_vertices[i*VERTEX_ARRAY_SIZE + 4] = 0.0f;
				_vertices[i*VERTEX_ARRAY_SIZE + 5] = 0.0f;
				_surroundingFaces[i] = 0;
			}
			
			short index1, index2, index3;
			/** Reading faces. */
			for (int i=0; i < _numFaces; i++) {
				line = in.readLine();
				t = new StringTokenizer(line);
				
				byte numPoints = Byte.parseByte(t.nextToken());
				// Only triangles are accepted. Any other corner count fails the whole load.
				if (numPoints != 3) {
					throw new IOException("TEST!!");
				} 
				else {
					// OFF indices are zero-based and must fit in a short (at most 32767).
					index1 = Short.parseShort(t.nextToken());
					index2 = Short.parseShort(t.nextToken());
					index3 = Short.parseShort(t.nextToken());

					_indices[i*3 + 0] = index1;
					_indices[i*3 + 1] = index2;
					_indices[i*3 + 2] = index3;
					
					this.setFaceNormal(i, index1, index2, index3);
				}
			} 
			
			for (int i=0; i < _numVertices; i++) {
				// The average of unit face normals is not unit length. Normals (0,0,1) and (1,0,0)
				// give (0.5,0,0.5), length about 0.707. A vertex used by no face divides 0 by 0
				// and gets NaN.
				_vertices[i*VERTEX_ARRAY_SIZE+3] = _vertices[i*VERTEX_ARRAY_SIZE+3] / _surroundingFaces[i];
				_vertices[i*VERTEX_ARRAY_SIZE+4] = _vertices[i*VERTEX_ARRAY_SIZE+4] / _surroundingFaces[i];
				_vertices[i*VERTEX_ARRAY_SIZE+5] = _vertices[i*VERTEX_ARRAY_SIZE+5] / _surroundingFaces[i];
			}
		} catch (Exception e) {
			throw e;
		}
		return 1;
	}
	
	/**
	 * Sections must come in order: all "v", then optional "vt", then optional "vn", then "f". The
	 * first other line ends that section. A blank line throws and fails the load.
	 */
	private int loadOBJ(BufferedReader in) throws Exception {
		StringTokenizer t;
		String line;
		/** Parsing: Line 2 */
		try {
			line = in.readLine();
			t = new StringTokenizer(line);
			String whatToDo = t.nextToken();
			
			//Positions of Vertices / v
			ArrayList<Float> vs = new ArrayList<Float>(100);
			//TextureCoordinates / vt
			ArrayList<Float> tc = new ArrayList<Float>(100);
			//Vertex Normals / vn
			ArrayList<Float> ns = new ArrayList<Float>(100);
			
			int vCount = 0;
			while (whatToDo.equals("v")) {
				vs.add(Float.parseFloat(t.nextToken()));
				vs.add(Float.parseFloat(t.nextToken()));
				vs.add(Float.parseFloat(t.nextToken()));

				line = in.readLine();
				t = new StringTokenizer(line);
				whatToDo = t.nextToken();
				
				vCount++;
			}
			SoltalixLog.i(TAG + ".loadOBJ() got " + vCount +" vertices");
			
			int tcCount = 0;
			if (whatToDo.equals("vt")) {
				while (whatToDo.equals("vt")) {
					tc.add(Float.parseFloat(t.nextToken()));
					tc.add(Float.parseFloat(t.nextToken()));
					
					line = in.readLine();
					t = new StringTokenizer(line);
					whatToDo = t.nextToken();
					
					tcCount++;
				}
			}
			SoltalixLog.i(TAG + ".loadOBJ() got " + tcCount +" texture coordinates");
			
			
			int nCount = 0;
			if (whatToDo.equals("vn")) {
				while (whatToDo.equals("vn")) {		
					ns.add(Float.parseFloat(t.nextToken()));
					ns.add(Float.parseFloat(t.nextToken()));
					ns.add(Float.parseFloat(t.nextToken()));
					
					line = in.readLine();
					t = new StringTokenizer(line);
					whatToDo = t.nextToken();
					
					nCount++;
				}
			}
			SoltalixLog.i(TAG + ".loadOBJ() got " + nCount +" normals");
		
			float[] _v = new float[vCount * 3];
			// Each array holds all of its own lines; faces index "v", "vt" and "vn" separately.
			float[] _n = new float[nCount * 3];
			_texCoords = new float[tcCount * 2];
			for (int i = 0; i < Math.max(vCount, Math.max(nCount, tcCount)); i++) {
				/** Got vertexs positions and normals. */
				if (i < vCount) {
					_v[i*3 + 0] = vs.get(i*3 + 0);
					_v[i*3 + 1] = vs.get(i*3 + 1);
					_v[i*3 + 2] = vs.get(i*3 + 2);
				}
				// Normals are stored negated, flipped from the file's direction.
				if (i < nCount) {
					_n[i*3 + 0] = -ns.get(i*3 + 0);
					_n[i*3 + 1] = -ns.get(i*3 + 1);
					_n[i*3 + 2] = -ns.get(i*3 + 2);
				}
				
				if (i < tcCount) {
					_texCoords[i*2 + 0] = tc.get(i*2 + 0);
					_texCoords[i*2 + 1] = tc.get(i*2 + 1);
				}
			}
			
			// Every face corner becomes its own vertex, and indices just run 0,1,2,..., so no
			// vertex is shared. Two triangles give 6 corners, 48 floats and indices 0-5. The short
			// index holds at most 32768 corners before it wraps.
			ArrayList<Float> mainBuffer = new ArrayList<Float>(vCount * 3 * 2);
			ArrayList<Short> indicesB = new ArrayList<Short>(vCount * 3);
			short index = 0;


			if (whatToDo.equals("f")) {
				while (whatToDo.equals("f")) {					
					for (int i = 0; i < 3; i++) {
						//Read v/vt/vn
						String fFace = t.nextToken();
						StringTokenizer ft = new StringTokenizer(fFace, "/");
						
						// Each corner must be "v/vt/vn" with all three parts. OBJ indices are
						// one-based, hence the "- 1" below. Negative relative indices are not
						// supported.
						int vertT = Integer.parseInt(ft.nextToken());
						int texC = Integer.parseInt(ft.nextToken());
						int vertN = Integer.parseInt(ft.nextToken());
						indicesB.add(index++);
						mainBuffer.add(_v[(vertT - 1) * 3]);
						mainBuffer.add(_v[(vertT - 1) * 3 + 1]);
						mainBuffer.add(_v[(vertT - 1) * 3 + 2]);
						mainBuffer.add(_n[(vertN - 1) * 3]);
						mainBuffer.add(_n[(vertN - 1) * 3 + 1]);
						mainBuffer.add(_n[(vertN - 1) * 3 + 2]);
						mainBuffer.add(_texCoords[(texC - 1) * 2]);
						mainBuffer.add(_texCoords[(texC - 1) * 2 + 1]);
					}
					
					line = in.readLine();
					// End of file ends the face section. Any other line stops it too, and
					// everything after that line is ignored.
					if (line == null) {
						break;
					} else {
						t = new StringTokenizer(line);
						whatToDo = t.nextToken();
					}
				}
			}
			
			mainBuffer.trimToSize();
			_vertices = new float[mainBuffer.size()];
			for (int i = 0; i < mainBuffer.size(); i++) {
				_vertices[i] = mainBuffer.get(i);
			}
			
			indicesB.trimToSize();
			_indices = new short[indicesB.size()];
			for (int i = 0; i < indicesB.size(); i++) {
				_indices[i] = indicesB.get(i);
			}
		} catch (Exception e) {
			throw e;
		}
		return 1;		
	}
	
	/**
	 * Calculates Normal of a face using the cross product and adds it to the normals of its three Vertices
	 * @param i Face number
	 * @param mi1 Reference to Vertex 1 in the face
	 * @param mi2 Reference to Vertex 2 in the face
	 * @param mi3 Reference to Vertex 3 in the face
	 */
	private void setFaceNormal(int i, int mi1, int mi2, int mi3) {
		
		float[] mv1 = { _vertices[mi1 * VERTEX_ARRAY_SIZE + 0]
					  , _vertices[mi1 * VERTEX_ARRAY_SIZE + 1]
					  , _vertices[mi1 * VERTEX_ARRAY_SIZE + 2]
						  
					};
		float[] mv2 = { _vertices[mi2 * VERTEX_ARRAY_SIZE + 0]
					  , _vertices[mi2 * VERTEX_ARRAY_SIZE + 1]
					  , _vertices[mi2 * VERTEX_ARRAY_SIZE + 2]
						  
					};
		float[] mv3 = { _vertices[mi3 * VERTEX_ARRAY_SIZE + 0]
					  , _vertices[mi3 * VERTEX_ARRAY_SIZE + 1]
					  , _vertices[mi3 * VERTEX_ARRAY_SIZE + 2] 
					  
					};
		
		/** Two vectors defined by the three Vertices. */
		float[] v1v2 = {mv1[0] - mv2[0], mv1[1] - mv2[1], mv1[2] - mv2[2]};
		// With v1=(1,0,0), v2=(0,0,0), v3=(0,1,0) the normal is (0,0,1). Swapping the corner order
		// flips the sign.
		float[] v3v2 = {mv3[0] - mv2[0], mv3[1] - mv2[1], mv3[2] - mv2[2]};
		
		/** Calculate and normalize the cross product for these two vectors. */
		float[] cp = crossProduct(v1v2, v3v2);
		// A degenerate triangle has length 0, and its normal becomes NaN.
		float cpLength = FloatMath.sqrt( cp[0]*cp[0] + cp[1]*cp[1] + cp[2]*cp[2] );
		cp[0] /= cpLength;
		cp[1] /= cpLength;
		cp[2] /= cpLength;
		// -0.0f == 0.0f is true in Java, so this turns either zero into +0.0.
		if (cp[0] == -0.0f)
			cp[0] = 0.0f;
		if (cp[1] == -0.0f)
			cp[1] = 0.0f;
		if (cp[2] == -0.0f)
			cp[2] = 0.0f;
			
			
		//Save FaceNormals
		_faceNormals[i*3+0] = cp[0];
		_faceNormals[i*3+1] = cp[1];
		_faceNormals[i*3+2] = cp[2];
		
		//Sum this FaceNormal to each of the three Vertexes Nx, Ny and Nz
		_vertices[mi1 * VERTEX_ARRAY_SIZE + 3] += _faceNormals[i*3+0];
		_vertices[mi1 * VERTEX_ARRAY_SIZE + 4] += _faceNormals[i*3+1];
		_vertices[mi1 * VERTEX_ARRAY_SIZE + 5] += _faceNormals[i*3+2];
				
		_vertices[mi2 * VERTEX_ARRAY_SIZE + 3] += _faceNormals[i*3+0];
		_vertices[mi2 * VERTEX_ARRAY_SIZE + 4] += _faceNormals[i*3+1];
		_vertices[mi2 * VERTEX_ARRAY_SIZE + 5] += _faceNormals[i*3+2];
			
		_vertices[mi3 * VERTEX_ARRAY_SIZE + 3] += _faceNormals[i*3+0];
		_vertices[mi3 * VERTEX_ARRAY_SIZE + 4] += _faceNormals[i*3+1];
		_vertices[mi3 * VERTEX_ARRAY_SIZE + 5] += _faceNormals[i*3+2];
		
		//keep track of number of surrounding faces of this vertex
		_surroundingFaces[mi1]++;
		_surroundingFaces[mi2]++;
		_surroundingFaces[mi3]++;

	}
	
	public float[] crossProduct(float[] v0, float[] v1) {
		// For example, (1,0,0) x (0,1,0) = (0,0,1).
		float[] crossProduct = { v0[1]*v1[2] - v0[2]*v1[1], v0[2]*v1[0] - v0[0]*v1[2], v0[0]*v1[1] - v0[1]*v1[0] };
		return crossProduct;
	}

	/**
	 * Get the Mesh ID (resourceID in this case)
	 * 
	 * @return int with the meshID
	 */
	public int getMeshID() {
		return meshID;
	}

	/**
	 * Sets the mesh ID (resourceID)
	 * @param meshID
	 */
	public void setMeshID(int meshID) {
		this.meshID = meshID;
	}

	/**
	 * Returns the array holding the "raw" vertices of this Mesh 
	 * @return _vertices
	 */
	public float[] get_vertices() {
		// Returns the internal array. Changes to it, or a later set_vertices, do not reach _vb,
		// which was filled at load time.
		return _vertices;
	}

	/**
	 * Sets the vertices to be used to render this Mesh 
	 * @param _vertices 
	 */
	public void set_vertices(float[] _vertices) {
		this._vertices = _vertices;
	}

	/**
	 * Returns indices of this Mesh
	 * @return _indices
	 */
	public short[] get_indices() {
		return _indices;
	}

	/**
	 * Get the plain float buffer that OpenGL ES 2 will utilize to get vertices
	 * @return
	 */
	public FloatBuffer get_vb() {
		return _vb;
	}

	/**
	 * get the plain float buffer that OpenGL ES 2 will utilize to get normals
	 * @return
	 */
	public FloatBuffer get_nb() {
		return _nb;
	}

	/**
	 * Get the index buffer
	 * @return
	 */
	public ShortBuffer get_ib() {
		return _ib;
	}
	
}
