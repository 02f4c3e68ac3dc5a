/*
 * Reads opened Drive contents line by line into one string, then discards the contents and yields
 * that string through ContentStringSupplier.
 */
package unnamed

import com.google.android.gms.drive.DriveContents
import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

import java.io.BufferedReader
import java.io.InputStreamReader

class ContentsReader(private val driveResourceClient: DriveResourceClient) : Continuation<DriveContents, Task<String>> {

    override fun then(task: Task<DriveContents>): Task<String> {
        val contents = task.result!!

        val inputStream = contents.inputStream
        val reader = BufferedReader(InputStreamReader(inputStream))
        val builder = StringBuilder()
        var line: String? = reader.readLine()
        while (line != null) {
            // Line breaks are not appended, so the two lines "a" and "b" become "ab".
            builder.append(line)
            line = reader.readLine()
        }

        // The string is still yielded if discarding fails, because the supplier never looks at the
        // discard task's outcome.
        return driveResourceClient
                .discardContents(contents)
                .addOnSuccessListener(ContentsDiscardListener(contents))
                .continueWithTask(ContentStringSupplier(builder))
    }

}
