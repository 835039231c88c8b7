// Stand-in for MaterialShowcaseView's configuration: the delay between steps.
package uk.co.deanwild.materialshowcaseview;

/**
 * Keeps only the delay; the library's config holds more settings.
 */
public class ShowcaseConfig {
    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
