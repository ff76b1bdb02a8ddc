// Android build step for Maven (gmavenplus, generate-sources): Maven puts no AAR on a class path and
// has no resource linker, so this unpacks each AAR, copies its classes where javac and the tests find
// them, links the project's and the libraries' resources with Debian's aapt into R classes, and
// writes the properties file through which Robolectric finds the linked resources.
def base = project.basedir
def target = new File(project.build.directory)
def aarsDir = new File(target, 'aars')
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def genDir = new File(target, 'generated-sources/aapt')

def unzip = { File zip, File dest, boolean skipMeta ->
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory && !(skipMeta && it.name.startsWith('META-INF/')) }.each { e ->
            def out = new File(dest, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}
def packages = []
def resDirs = []

project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(aarsDir, "${artifact.groupId}-${artifact.artifactId}")
    if (!dir.exists()) {
        unzip(artifact.file, dir, false)
        // aapt 1 rejects <id name="x"/> inside values files.
        def resDir = new File(dir, 'res')
        if (resDir.isDirectory()) resDir.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def text = f.text
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                if (fixed != text) f.text = fixed
            }
        }
    }
    def into = artifact.scope == 'test' ? testClasses : classes
    def jars = [new File(dir, 'classes.jar')]
    def libs = new File(dir, 'libs')
    if (libs.isDirectory()) jars.addAll(libs.listFiles().findAll { it.name.endsWith('.jar') })
    jars.findAll { it.exists() }.each { unzip(it, into, true) }
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (artifact.scope != 'test' && manifest.exists()) {
        packages << new groovy.xml.XmlSlurper().parse(manifest).@package.text()
        def res = new File(dir, 'res')
        if (res.isDirectory()) resDirs << res
    }
}

genDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "$base/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', genDir.path, '-F', apk.path,
           '--extra-packages', packages.unique().join(':'),
           '-S', "$base/src/main/res"]
resDirs.each { cmd << '-S' << it.path }
def proc = cmd.execute()
def out = new StringBuilder(), err = new StringBuilder()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed:\n$out\n$err")
project.addCompileSourceRoot(genDir.path)
project.addTestCompileSourceRoot("$base/stubs")
project.addTestCompileSourceRoot("$base/src/example/java")

def config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
def assets = new File(target, 'assets')
assets.mkdirs()
config.text = """android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=${assets.path}
android_resource_apk=${apk.path}
android_custom_package=net.youmi.overseas.android
"""
