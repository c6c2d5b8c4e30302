/*
 * Installs a fast partitioner driven by the TypeScript partition scanner on each document that is
 * set up. It registers the partitioner under the "___ts_partitioning" partitioning that the
 * bracket inserter queries.
 */
package com.privavik.eclipse.typescript.text;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;

public class TypeScriptDocumentSetupParticipant implements IDocumentSetupParticipant {

	@Override
	public void setup(IDocument document) {
		if (document != null) {	      
			IDocumentPartitioner partitioner =
					new FastPartitioner(
							new FastTypeScriptPartitionScanner(),
							ITypeScriptPartitions.PARTITION_TYPES);
			// The partitioner is connected before it is registered, and null documents are
			// skipped.
			partitioner.connect(document);
			((IDocumentExtension3)document).setDocumentPartitioner("___ts_partitioning", partitioner);
		}
	}

}
