/*
 * Runs a two-stage transform over streams. runPipeline passes the input through firstStage into an
 * in-memory buffer with its own type-info vector, then replays that buffer as the input of
 * secondStage, which writes to the real output. The PipeStage given at construction is kept in a
 * private field.
 */
package NorriTix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

//
//Processes input in stages in memory and writes the result to an output stream.
//

class StageProcessor
{
	private PipeStage stage;
	public StageProcessor(PipeStage PipeStage)
	{
		stage = PipeStage;
	}
	
	protected void initialize()
	{
		
	}

	protected void finish() throws ArchiveException
	{
		
	}
	
	public void encode(InputStream aInput, OutputStream aOutput, Vector aTypeInfo, Vector aValue) throws ArchiveException
	{
		
	}
	
	public void decode(InputStream aInput, OutputStream aOutput, Vector aTypeInfo, Vector aValue) throws ArchiveException
	{
	
	}

	public void verify(InputStream aInput, OutputStream aOutput, Vector aTypeInfo, Vector aValue) throws ArchiveException
	{

	}

	public void firstStage(InputStream aInput, OutputStream aOutput, Vector aTypeInfo, Vector aValue)
	{

	}

	public void secondStage(InputStream aInput, OutputStream aOutput, Vector aTypeInfo, Vector aValue)
	{
		
	}

	// Runs the first stage into memory, then feeds its output to the second stage.
	public void runPipeline(InputStream aInput, OutputStream aOutput, Vector aTypeInfo, Vector aValue)
	{
		ByteArrayOutputStream InterimStream = new ByteArrayOutputStream();
		// A fresh vector collects the first stage's type info and becomes the second stage's; the
		// caller's aTypeInfo reaches neither stage.
		Vector InterimTypeInfo = new Vector();
		this.firstStage(aInput, InterimStream, InterimTypeInfo, aValue);
		// The whole first-stage output is held in memory before the second stage starts, so memory
		// use grows with the intermediate size.
		this.secondStage(new ByteArrayInputStream(InterimStream.toByteArray()), aOutput, InterimTypeInfo, aValue);
	}

}
