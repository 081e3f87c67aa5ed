/*
 * Launches the activity through the shared launch helper, reads the navigation host's top fragment
 * and the visible texts, and renders the whole decor view into a bitmap that is saved as a PNG.
 */
package fr.selleren.atv.app

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start outside a device: mvn -q test -Dtest=Launch [-Droute=livetv]. Prints the shown
 * destination and the texts on screen, and writes screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        // Without the property, the route extra is null and no destination is opened by route.
        val activity = launch(System.getProperty("route"))
        val screen = activity.window.decorView
        println("Destination: ${activity.shown.javaClass.simpleName}\nTexts: ${screen.texts()}")
        // NATIVE graphics mode makes draw produce real pixels. The bitmap has the decor view's
        // laid-out size.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // Quality 100 has no effect on lossless PNG. The file goes to the working directory.
        File("screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
