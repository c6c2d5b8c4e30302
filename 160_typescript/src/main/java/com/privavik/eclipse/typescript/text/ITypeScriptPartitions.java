package com.privavik.eclipse.typescript.text;

import org.eclipse.jface.text.IDocument;

/**
 * The partitions of a TypeScript document ("___ts_partitioning"): comments, JSDoc, strings and
 * template strings; code is the default content type.
 */
public interface ITypeScriptPartitions {

    String SINGLE_LINE_COMMENT = "__ts_singleline_comment";
    String MULTI_LINE_COMMENT = "__ts_multiline_comment";
    String JSDOC = "__ts_javadoc";
    String STRING = "__ts_string";
    String TEMPLATE_STRING = "__ts_template_string";

    String[] PARTITION_TYPES = { IDocument.DEFAULT_CONTENT_TYPE, SINGLE_LINE_COMMENT, MULTI_LINE_COMMENT, JSDOC, STRING,
            TEMPLATE_STRING };
}
