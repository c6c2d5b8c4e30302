package com.privavik.eclipse.sqlexplorer.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The layout that the editor's Format SQL action gives a statement. */
public class CodeReformatorTest {

	private final CodeReformator reformator = new CodeReformator(";",
			new CommentSpec[] { new CommentSpec("/*", "*/"), new CommentSpec("--", "\n") });

	@Test
	public void putsEachClauseOnItsOwnLine() {
		assertEquals("SELECT a, b\nFROM t\nWHERE x = 1\n    AND y = 'and  from'\nORDER BY a",
				reformator.reformat("select a ,b from   t where x=1 and y='and  from' order by a;"));
	}

	@Test
	public void keepsCommentsAndJoins() {
		assertEquals("SELECT *\nFROM t -- all of t\n    LEFT OUTER JOIN u ON t.id = u.id",
				reformator.reformat("select * from t -- all of t\nleft outer join u on t.id=u.id"));
	}
}
