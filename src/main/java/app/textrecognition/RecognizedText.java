/*
 * Text recognition result held as a tree: blocks hold lines, lines hold elements (Element2), and
 * elements hold symbols. Built from raw recognizer objects, each level creates the next through a
 * transformer carrying the same Matrix. The public constructors instead take already-built values.
 * BaseText gives every node its text, language, bounding box and corner points, copying the
 * geometry and passing it through MatrixUtils with the matrix when one is given.
 */
package app.textrecognition;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_text_common.zzbu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzuz;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvb;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvd;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvf;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvj;

import geometry.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

public class RecognizedText {
   /**
    * Constructors fill this with addAll, so later changes to the caller's list do not reach it.
    */
   private final List blocks = new ArrayList();
   private final String text;

   static abstract class BaseText {
      private final String text;
      private final Rect boundingBox;
      private final String language;
      private final Point[] cornerPoints;

      BaseText(String text, Rect boundingBox, List points, String language, Matrix matrix) {
         this.text = text;
         // Copies the box so the transform never alters the caller's Rect.
         Rect transformedBox = new Rect(boundingBox);
         if (matrix != null) {
            MatrixUtils.transformRect(transformedBox, matrix);
         }

         this.boundingBox = transformedBox;
         // Each point is copied before any transform, leaving the input points untouched. An empty
         // list gives a zero-length array.
         Point[] copiedPoints = new Point[points.size()];
         int index = 0;

         while (true) {
            Point[] resultPoints = copiedPoints;
            if (index >= points.size()) {
               // A null matrix keeps the copied box and points as given.
               if (matrix != null) {
                  MatrixUtils.transformPoints(resultPoints, matrix);
               }

               this.cornerPoints = resultPoints;
               this.language = language;
               return;
            }

            copiedPoints[index] = new Point((Point) points.get(index));
            ++index;
         }
      }

      public String getLanguage() {
         return this.language;
      }

      /**
       * Block.getText and Line.getText go through this, so they return "" rather than null;
       * RecognizedText.getText returns its text as stored.
       */
      protected final String getTextOrEmpty() {
         String result;
         if (this.text == null) {
            result = "";
         } else {
            result = this.text;
         }
         return result;
      }
   }

   public static class Block extends BaseText {
      private final List lines;

      public String getText() {
         return this.getTextOrEmpty();
      }

      Block(zzuz block, Matrix matrix) {
         super(block.zzc(), block.zza(), block.zzd(), block.zzb(), matrix);
         // Lines are built with the same matrix, so the whole subtree shares one transform.
         this.lines = zzbu.zza(block.zze(), new LineTransformer(matrix));
      }

      /**
       * Lines are kept as given, but the matrix is still applied to the box and points. Geometry
       * that has already been mapped should come with a null matrix, or it is transformed twice.
       */
      public Block(String text, Rect boundingBox, List points, String language, Matrix matrix, List lines) {
         super(text, boundingBox, points, language, matrix);
         this.lines = lines;
      }
   }

   public static class Element2 extends BaseText {
      private final float firstMetric;
      private final float secondMetric;
      private final List symbols;

      Element2(zzvb element, Matrix matrix) {
         super(element.zze(), element.zzc(), element.zzf(), element.zzd(), matrix);
         this.firstMetric = element.zzb();
         this.secondMetric = element.zza();
         List symbolList = element.zzg();
         // A null symbol list becomes empty before mapping, so symbols is never null on this path.
         if (symbolList == null) {
            symbolList = new ArrayList();
         }

         this.symbols = zzbu.zza(symbolList, new SymbolTransformer(matrix));
      }

      public Element2(String text, Rect boundingBox, List points, String language, Matrix matrix, float firstMetric, float secondMetric, List symbols) {
         super(text, boundingBox, points, language, matrix);
         this.firstMetric = firstMetric;
         this.secondMetric = secondMetric;
         this.symbols = symbols;
      }
   }

   public static class Line extends BaseText {
      private final float firstMetric;
      private final float secondMetric;
      private final List elements;

      /**
       * The two metrics come from the caller; LineTransformer passes zzb() then zza().
       */
      Line(zzvd line, Matrix matrix, float firstMetric, float secondMetric) {
         super(line.zze(), line.zzc(), line.zzf(), line.zzd(), matrix);
         this.elements = zzbu.zza(line.zzg(), new ElementTransformer(matrix));
         this.firstMetric = firstMetric;
         this.secondMetric = secondMetric;
      }

      public String getText() {
         return this.getTextOrEmpty();
      }

      public Line(String text, Rect boundingBox, List points, String language, Matrix matrix, List elements, float firstMetric, float secondMetric) {
         super(text, boundingBox, points, language, matrix);
         this.elements = elements;
         this.firstMetric = firstMetric;
         this.secondMetric = secondMetric;
      }
   }

   public static class Symbol extends BaseText {
      private final float firstMetric;
      private final float secondMetric;

      Symbol(zzvj symbol, Matrix matrix) {
         // The raw symbol supplies no language, so Symbol always stores "".
         super(symbol.zzd(), symbol.zzc(), symbol.zze(), "", matrix);
         this.firstMetric = symbol.zzb();
         this.secondMetric = symbol.zza();
      }
   }

   public RecognizedText(String text, List blocks) {
      this.blocks.addAll(blocks);
      this.text = text;
   }

   public RecognizedText(zzvf result, Matrix matrix) {
      this.text = result.zza();
      // Blocks are mapped with the same matrix that their lines, elements and symbols will
      // receive.
      this.blocks.addAll(zzbu.zza(result.zzb(), new BlockTransformer(matrix)));
   }

   public String getText() {
      return this.text;
   }
}
