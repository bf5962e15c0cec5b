/*
 * Starts a coroutine by resuming its body with Unit, after passing it through a_2 and h_2. If
 * starting throws, the failure is first delivered to the completion continuation as a failed
 * Result and then rethrown unchanged. startCoroutine takes a ready continuation, while
 * startCoroutineWith first builds one from a block, a receiver and the completion.
 */
package app.coroutines;

import functions.CoroutineBlock;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.a_2;

import kotlinx.coroutines.internal.h_2;

public abstract class CoroutineStarter {
   // Reports the failure to the completion and then rethrows it.
   private static void resumeWithFailureAndRethrow(Continuation completion, Throwable throwable) {
      completion.resumeWith(Result.constructor_impl(ResultKt.createFailure(throwable)));
      // sneakyThrow never returns; the throw keyword lets the compiler treat this line as ending
      // the method.
      throw CoroutineStarter.<RuntimeException>sneakyThrow(throwable);
   }

   public static final void startCoroutine(Continuation continuation, Continuation completion) {
      try {
         h_2.b(a_2.c(continuation), Result.constructor_impl(Unit.INSTANCE));
      } catch (Throwable throwable) {
         resumeWithFailureAndRethrow(completion, throwable);
      }

   }

   /**
    * The block and its receiver are bound to the completion by a_2.a before the same
    * start-and-resume path as startCoroutine.
    */
   public static final void startCoroutineWith(CoroutineBlock block, Object receiver, Continuation completion) {
      try {
         h_2.b(a_2.c(a_2.a(block, receiver, completion)), Result.constructor_impl(Unit.INSTANCE));
      } catch (Throwable throwable) {
         resumeWithFailureAndRethrow(completion, throwable);
      }

   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so checked exceptions pass through without being
      // wrapped or declared.
      throw (T) thrown;
   }
}
