/*
 * Builds GLSL programs from one vertex and one fragment stage per effect name and deletes them
 * again. Shader handles go into vertexShaders[id][i] and fragmentShaders[id][i], and the program
 * handle into program[id]. compileProgram creates every handle first. For each effect it then
 * loads the stage sources from the classpath, prepends commonSource, compiles, reads the info log
 * and attaches the stage, and it links once at the end. deleteProgram walks the same slot, so it
 * expects arrays that compileProgram has filled. The two length buffers are static and shared by
 * all calls.
 */
package ZalviLia.effects;

import com.sun.opengl.util.BufferUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;

import ZalviLia.preferences.AppConfig;

public final class ShaderUtil
{
	private static final IntBuffer vertexLengthBuffer = BufferUtil.newIntBuffer(1);
	private static final IntBuffer fragmentLengthBuffer = BufferUtil.newIntBuffer(1);

	/**
	 * Matching is by substring, so a name that is part of a longer extension name also returns
	 * true.
	 */
	public static boolean hasExtension(String name)
	{
		for (String item : AppConfig.glExtensions)
			if (item.contains(name))
				return true;
		return false;
	}

	public static void compileProgram(GL gl, String[] subdirs, String[] effectNames, int[][] vertexShaders, int[][] fragmentShaders, int[] program, int id, String commonSource)
	{
		int i;
		boolean[][] flags = createShaderFlags(effectNames.length);

		for (i = 0; i < effectNames.length; i++)
		{
			vertexShaders[id][i] = gl.glCreateShader(GL.GL_VERTEX_SHADER);
			fragmentShaders[id][i] = gl.glCreateShader(GL.GL_FRAGMENT_SHADER);
		}
		program[id] = gl.glCreateProgram();

		for (i = 0; i < effectNames.length; i++)
		{
			String source;

			// A stage is skipped only when both commonSource and the file text are empty; a
			// non-empty commonSource alone still gets compiled.
			if (flags[i][0] && !(source = commonSource + readShaderSource(subdirs[i], "vertexShader" + effectNames[i] + ".vert", false)).isEmpty())
			{
				// put writes the single length at position 0 and rewind resets the position, so
				// each call overwrites the same slot before GL reads it.
				gl.glShaderSource(vertexShaders[id][i], 1, new String[] { source }, (IntBuffer) vertexLengthBuffer.put(source.length()).rewind());
				gl.glCompileShader(vertexShaders[id][i]);
				printInfoLog(gl, vertexShaders[id][i], true);
				gl.glAttachShader(program[id], vertexShaders[id][i]);
			}
			if (flags[i][1] && !(source = commonSource + readShaderSource(subdirs[i], "fragmentShader" + effectNames[i] + ".frag", false)).isEmpty())
			{
				gl.glShaderSource(fragmentShaders[id][i], 1, new String[] { source }, (IntBuffer) fragmentLengthBuffer.put(source.length()).rewind());
				gl.glCompileShader(fragmentShaders[id][i]);
				printInfoLog(gl, fragmentShaders[id][i], true);
				gl.glAttachShader(program[id], fragmentShaders[id][i]);
			}
		}
		// Linking waits until the loop ends so every attached stage is part of the program.
		gl.glLinkProgram(program[id]);

		String name = effectNames[0];

		for (i = 1; i < effectNames.length; i++)
			name += " + " + effectNames[i];
		printInfoLog(gl, program[id], false);
	}

	private static boolean[][] createShaderFlags(int length)
	{
		boolean[][] flags = new boolean[length][2];

		for (int i = 0; i < length; i++)
		{
			flags[i][0] = true;
			flags[i][1] = true;
		}
		return flags;
	}

	private static String readShaderSource(String folder, String filename, boolean isPathOnly)
	{
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();

		try
		{
			final InputStream stream = ShaderUtil.class.getResourceAsStream("/Resources/Shaders/" + folder + "/" + filename);

			// A missing stage file reads as empty text, so that stage is not compiled.
			if (stream == null)
				return "";
			reader = new BufferedReader(new InputStreamReader(stream));

			String line;

			while ((line = reader.readLine()) != null)
				builder.append(line).append("\n");
		}
		catch (IOException ex)
		{
		}
		finally
		{
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (IOException ex)
			{
			}
		}
		return builder.toString();
	}

	private static void printInfoLog(GL gl, int id, boolean isShader)
	{
		IntBuffer text = BufferUtil.newIntBuffer(1);

		if (isShader)
			gl.glGetShaderiv(id, GL.GL_INFO_LOG_LENGTH, text);
		else
			gl.glGetProgramiv(id, GL.GL_INFO_LOG_LENGTH, text);

		int length;

		// A reported length of 0 or 1 holds at most the terminator, so there is no log text to
		// fetch.
		if ((length = text.get()) <= 1)
			return;

		ByteBuffer log = BufferUtil.newByteBuffer(length);

		// After get the position is 1; flip sets the limit to 1 and the position to 0, so GL can
		// write the returned length back into the buffer.
		text.flip();

		if (isShader)
			gl.glGetShaderInfoLog(id, length, text, log);
		else
			gl.glGetProgramInfoLog(id, length, text, log);

		byte[] data = new byte[length];

		log.get(data);
	}

	public static void deleteProgram(GL gl, int[][] vertexShaders, int[][] fragmentShaders, int[] program, int id)
	{
		// The flag count comes from the row of slot 0, so each row of slot id is expected to be no
		// longer than that.
		boolean[][] flags = createShaderFlags(vertexShaders[0].length);

		for (int i = 0; i < vertexShaders[id].length; i++)
		{
			if (flags[i][0])
				if (gl.glIsShader(vertexShaders[id][i]))
				{
					gl.glDetachShader(program[id], vertexShaders[id][i]);
					gl.glDeleteShader(vertexShaders[id][i]);
				}
		}
		for (int i = 0; i < fragmentShaders[id].length; i++)
		{
			if (flags[i][1])
				if (gl.glIsShader(fragmentShaders[id][i]))
				{
					gl.glDetachShader(program[id], fragmentShaders[id][i]);
					gl.glDeleteShader(fragmentShaders[id][i]);
				}
		}
		// The program is deleted last, after its shaders have been detached.
		if (gl.glIsProgram(program[id]))
			gl.glDeleteProgram(program[id]);
	}
}
