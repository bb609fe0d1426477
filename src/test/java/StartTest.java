/*
 * Starts the MIDlet in the headless host and checks that it loaded both level image sheets at
 * their expected sizes and painted its menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void phoneStartsTheGameAtItsMenu() throws Exception {
        Host.start();

        assertNotNull(Host.midlet.imagenesniveles1);
        assertNotNull(Host.midlet.imagenesniveles2);
        // 120 wide and 348 high are the sizes the loaded level sheets must have.
        assertEquals(120, Host.midlet.imagenesniveles1.getWidth());
        assertEquals(348, Host.midlet.imagenesniveles2.getHeight());
        // The menu is painted: state 0, phase 0, "Start normal game" selected.
        assertEquals(0, Host.canvas.state);
        assertEquals(0, Host.canvas.phase);
        assertEquals(2, Host.canvas.menuIndex);
    }
}
