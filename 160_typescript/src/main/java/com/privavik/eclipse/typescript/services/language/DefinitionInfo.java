/*
 * Holds one definition location, built by Jackson from a JSON object whose fields match the
 * constructor's @JsonProperty names and then read through getters. Every field is final and set
 * once in the constructor, so an instance never changes after it is built. The two kind strings
 * are turned into ScriptElementKind values at construction, not on each read.
 */
package com.privavik.eclipse.typescript.services.language;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

public final class DefinitionInfo implements ISymbolLocation
{
   private final String fileName;
   private final TextSpan textSpan;
   private final ScriptElementKind kind;
   private final String name;
   private final ScriptElementKind containerKind;
   private final String containerName;

   public DefinitionInfo(@JsonProperty("fileName") String fileName,
                         @JsonProperty("textSpan") TextSpan textSpan,
                         @JsonProperty("kind") String kind,
                         @JsonProperty("name") String name,
                         @JsonProperty("containerKind") String containerKind,
                         @JsonProperty("containerName") String containerName)
   {
      // The first four values are required: a JSON result missing any of them makes checkNotNull
      // throw NullPointerException, and no object is built.
      Preconditions.checkNotNull(fileName);
      Preconditions.checkNotNull(textSpan);
      Preconditions.checkNotNull(kind);
      Preconditions.checkNotNull(name);

      this.fileName = fileName;
      this.textSpan = textSpan;
      this.kind = ScriptElementKind.parse(kind);
      this.name = name;
      // Unlike kind, containerKind and containerName are not null-checked, so they are optional
      // and may arrive absent.
      this.containerKind = ScriptElementKind.parse(containerKind);;
      this.containerName = containerName;
   }

   public String getFileName()
   {
      return fileName;
   }

   public TextSpan getTextSpan()
   {
      return textSpan;
   }

   public ScriptElementKind getKind()
   {
      return kind;
   }

   public String getName()
   {
      return name;
   }

   public ScriptElementKind getContainerKind()
   {
      return containerKind;
   }

   public String getContainerName()
   {
      return containerName;
   }

   @Override
   public String toString()
   {
      // Prints all six fields for debugging, and any null container field shows as null.
      return MoreObjects.toStringHelper(this)
              .add("fileName", fileName)
              .add("textSpan", textSpan)
              .add("kind", kind)
              .add("name", name)
              .add("containerKind", containerKind)
              .add("containerName", containerName)
              .toString();
   }
}
