/*
 * Scores how well a search phrase matches a piece of text by indexing only that text as one
 * document in a throwaway in-memory Lucene index and querying it. getScore builds the document
 * with createDocument, then combines a loose phrase query built from the analyzed phrase tokens
 * with a required query parsed from the escaped phrase plus a trailing wildcard. It sums the hit
 * scores, and it logs I/O or parse errors through the plugin and returns 0.
 */
package com.privavik.eclipse.webclipse.devsearch.lucene;

import com.privavik.eclipse.webclipse.devsearch.ui.DevSearchPlugin;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

public class LuceneScorer {
	
	/**
	 * Returns the relevance score of the given text for the given search phrase using Apache Lucene indexing
	 * capabilities.
	 * 
	 * @param textToScore the text to score
	 * @param textToSearch the search phrase
	 * @return the summed score of all hits, 0 if none or on error
	 */
    public static float getScore(String textToScore, String textToSearch) {
    	// Stays 0 when nothing matches or when indexing, searching or parsing throws, because the
    	// catch blocks fall through to the return.
    	float totalScore = 0;
    	RAMDirectory memoryIndex = new RAMDirectory();
		// One analyzer tokenizes the indexed text, the phrase terms and the parsed query, so both
		// sides are normalized the same way.
		Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_CURRENT);
		
		try {
	    	IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_CURRENT, analyzer);
			IndexWriter writer = new IndexWriter( memoryIndex, config);
			// The title field receives the literal "text", not the scored text; only the content
			// field is searched below.
			writer.addDocument(createDocument("text", textToScore));
			// Closing the writer commits the document, so the reader opened next can see it.
			writer.close();

			IndexReader reader = IndexReader.open(memoryIndex);
			IndexSearcher searcher = new IndexSearcher(reader);

			try {
				//add a phrase query (simply give the full phrase a better score than its components
				PhraseQuery phraseQuery = new PhraseQuery();
		        // A slop of 100 lets the phrase terms lie up to 100 positions apart and still
		        // match, and closer terms score higher.
		        phraseQuery.setSlop(100);
		        textToSearch = textToSearch.trim();
		        TokenStream ts = analyzer.tokenStream("content", new StringReader(textToSearch));
		        CharTermAttribute termAtt = ts.addAttribute(CharTermAttribute.class);
		        // reset must come before incrementToken, and end and close release the stream
		        // afterwards.
		        ts.reset();
		        while(ts.incrementToken()) {
		           phraseQuery.add(new Term("content", termAtt.toString()));
		        }
		        ts.end();
		        ts.close();
		        // Escaping comes after tokenizing, so the phrase query sees the raw words while
		        // the parser reads characters such as : or ( as text rather than query syntax.
		        textToSearch = QueryParser.escape(textToSearch);
		        
		        //add a "*" query that must match
		        QueryParser parser = new QueryParser(Version.LUCENE_CURRENT, "content", analyzer);
				// For the phrase "java list" the parser gets "java list*", which matches content
				// containing java or any term starting with list.
				Query q = parser.parse(textToSearch + '*');
		        
		        BooleanQuery bq = new BooleanQuery();
		        bq.add(new BooleanClause(phraseQuery, BooleanClause.Occur.SHOULD));
		        // MUST makes the wildcard query decide whether the document is a hit at all; the
		        // SHOULD phrase clause only raises the score when it also matches.
		        bq.add(new BooleanClause(q, BooleanClause.Occur.MUST));

		        //run the search
		        TopDocs search = searcher.search(bq, 1000);
		        // The index holds one document, so there is at most one hit and the sum is that
		        // hit's score.
		        ScoreDoc[] scoreDocs = search.scoreDocs;
		        for (int i = 0; i < scoreDocs.length ; i++) {
		        	ScoreDoc scoreDoc = scoreDocs[i];
					totalScore += scoreDoc.score;
				}
			} finally {
				if (searcher != null) {
					searcher.close();
				}
			}			
		} catch (IOException ioe) {
			DevSearchPlugin.getDefault().log(ioe);
		} catch (ParseException pe) {
			DevSearchPlugin.getDefault().log(pe);
		}
		
		return totalScore;
    }
    
    private static Document createDocument(String title, String content) {
    	Document doc = new Document();
		doc.add( new Field( "title", title, Field.Store.YES, Field.Index.ANALYZED));
		doc.add( new Field( "content", content, Field.Store.YES, Field.Index.ANALYZED));
		return doc;
    }
}
